/*
 * Reads /proc/stat in full and parses selected lines into public fields: the first seven columns
 * of the aggregate cpu line, the interrupt total, context switches, boot time, and process counts.
 * Lines are joined with '#' and split back, and each line is dispatched by a position that process
 * normalises for the core count. A value that fails to parse becomes 0; an IOException leaves the
 * previous values in place.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public class CPUReader {
	private StringBuilder sb = new StringBuilder();
	public int user, nice, sys, idle, iowait, irq, softirq;
	public int interrupts, contextSwitch;
	public long bootTime;
	public int running, processes , blocked;
	public CPUReader() {
		sb.setLength(0);
	}
	public void readCpuUsages() {
		sb.setLength(0);
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			while (load!=null) {
				// The '#' separator lets the whole file travel as one string and lets process
				// count per-core lines by looking for "#cpu".
				sb.append(load+"#");
				load = reader.readLine();
			}
			reader.close();
			 process(sb.toString());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	private void process(String s) {
		String[] line = s.split("#");
		// update numbers the lines as on a two-core device, so the lines after the per-core ones
		// are renumbered to match whatever the number of cores.
		int cores = s.split("#cpu").length - 1;
		for (int i = 0; i < line.length; i++) {
			Log.d("SSS", line[i]+" => "+i);
			update(line[i], i > cores ? i - cores + 2 : i);
		}
	}
	private void update(String s, int i) {
		switch (i) {
		case 0:
			// After splitting on whitespace, v[0] is "cpu" and v[1] to v[7] are user, nice,
			// system, idle, iowait, irq and softirq ticks.
			if (s.startsWith("cpu"))
			{
				Pattern r = Pattern.compile("\\s+");
				String[] v = r.split(s);
				this.user = readInt(v[1]);
				this.nice = readInt(v[2]);
				this.sys = readInt(v[3]);
				this.idle = readInt(v[4]);
				this.iowait = readInt(v[5]);
				this.irq = readInt(v[6]);
				this.softirq = readInt(v[7]);
			}
			break;
		case 1:
		case 2:
			break;
		case 3:
			if (s.startsWith("intr"))
			{
				Pattern r = Pattern.compile("\\s+");
				String[] v = r.split(s);
				// The first number on the intr line is the total of all interrupts.
				this.interrupts = readInt(v[1]);
			}
			break;
		case 4:
			if (s.startsWith("ctxt"))
			{
				Pattern r = Pattern.compile("\\s+");
				String[] v = r.split(s);
				this.contextSwitch = readInt(v[1]);
			}
			break;
		case 5:
			if (s.startsWith("btime"))
			{
				Pattern r = Pattern.compile("\\s+");
				String[] v = r.split(s);
				this.bootTime = readLong(v[1]);
			}
			break;
		case 6:
			if (s.startsWith("processes"))
			{
				Pattern r = Pattern.compile("\\s+");
				String[] v = r.split(s);
				this.processes = readInt(v[1]);
			}
			break;
		case 7:
			if (s.startsWith("procs_running"))
			{
				Pattern r = Pattern.compile("\\s+");
				String[] v = r.split(s);
				this.running = readInt(v[1]);
			}
			break;
		case 8:
			if (s.startsWith("procs_blocked"))
			{
				Pattern r = Pattern.compile("\\s+");
				String[] v = r.split(s);
				this.blocked = readInt(v[1]);
				Log.d("INT", blocked+"");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Values outside the int range also throw NumberFormatException and are read as 0.
	 */
	private int readInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	private long readLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return 0;
	}
}
