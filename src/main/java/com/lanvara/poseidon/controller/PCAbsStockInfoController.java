/*
 * Abstract base for controllers that are built from a Context and an Intent and must fill a
 * ViewPager through initViewWithData.
 */
package com.lanvara.poseidon.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

public abstract class PCAbsStockInfoController {

	public PCAbsStockInfoController(Context c, Intent data) {

	}

	public abstract void initViewWithData(ViewPager viewPager);

}
