/*
 * Plain stand-in for the Umeng app-exchange ad SDK's ExchangeDataService: it has no ads to load.
 */
package com.umeng.newxp.controller;

public class ExchangeDataService {
}
