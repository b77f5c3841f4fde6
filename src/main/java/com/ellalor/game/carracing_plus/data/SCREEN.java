package com.ellalor.game.carracing_plus.data;

/**
 * Screen sizes in pixels, set by ActivityMain from the display before any screen lays itself
 * out. BANNER is the ad banner's height; FONT_S and FONT_M are the small and middle text sizes.
 */
public class SCREEN {
	public static int WIDTH;
	public static int HEIGHT;
	public static int BANNER;
	public static int FONT_S;
	public static int FONT_M;
}
