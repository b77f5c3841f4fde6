/*
 * Carries the three resource ids that BlinkManager alternates between on ticks and applies at
 * finish.
 */
package com.ellalor.game.carracing_plus.blink;

public class Blink {
	public int start;
	public int tick;
	public int finish;
	public Blink(final int start,final int tick,final int finish){
		this.start = start;
		this.tick = tick;
		this.finish = finish;
	}	
}
