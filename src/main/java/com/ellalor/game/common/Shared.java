/*
 * Holds one static Context, which is null until some code assigns it.
 */
package com.ellalor.game.common;

import android.content.Context;

public class Shared {

	public static Context app = null;
}
