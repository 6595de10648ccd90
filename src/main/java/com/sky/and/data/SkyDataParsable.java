package com.sky.and.data;

/** Data that travels as a trans string (SkyDataMap, SkyDataList). */
public interface SkyDataParsable {
	/**
	 * Counterpart of toTransString: this rebuilds the data from that string.
	 */
	public void parseFromTransSt(String transSt);

	public String toTransString();
}
