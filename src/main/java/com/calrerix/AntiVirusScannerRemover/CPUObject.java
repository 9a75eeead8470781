/*
 * A mutable pair of strings: one CPU figure's label and its value.
 */
package com.calrerix.AntiVirusScannerRemover;

/**
 * One named CPU figure, as CPUInfo.getInfoList lists them.
 */
public class CPUObject {
	public String name;
	public String value;

	public CPUObject(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
