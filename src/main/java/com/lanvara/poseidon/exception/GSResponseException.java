/*
 * Unchecked exception that can carry an integer result code next to the usual message and cause.
 * Only the constructors that take an int set the code; with all others getCode returns 0.
 */
package com.lanvara.poseidon.exception;

public class GSResponseException extends RuntimeException{

	private static final long serialVersionUID = -572203719801196514L;

	private int mCode;
	public GSResponseException(){
		super();
	}
	
	public GSResponseException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
	
	public GSResponseException(String detailMessage){
		super(detailMessage);
	}
	
	public GSResponseException(Throwable throwable){
		super(throwable);
	}
	
	public GSResponseException(String detailMessage, int code){
		super(detailMessage);
		mCode = code;
	}
	
	public GSResponseException(int code){
		mCode = code;
	}
	public int getCode() {
		return mCode;
	}
}
