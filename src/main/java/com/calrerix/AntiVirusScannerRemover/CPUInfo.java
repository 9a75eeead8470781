/*
 * Measures CPU time shares over an interval from the /proc/stat counters that CPUReader parses.
 * The constructor takes a baseline sample; each update() reads again, stores the differences from
 * the previous sample, turns them into percentages and then makes the new sample the baseline. The
 * values therefore cover the span between the last two samples, and getInfoList formats them as
 * label/value pairs.
 */
package com.calrerix.AntiVirusScannerRemover;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CPUInfo {
	private CPUReader reader = new CPUReader();
	/**
	 * Fields starting with p hold the previous sample that deltas are taken from.
	 */
	public int user, puser, pnice, psys, pidle, piowait, pirq, psoftirq; 
	public int pinterrupts, pcontextSwitch;
	public int blocked;
	public int running, processes, nice, sys, idle, iowait, irq, softirq;
	public long bootTime;
	public float userpct, nicepct, syspct, idlepct, iowaitpct, irqpct,
			softirqpct;
	public int contextSwitch, interrupts;
	private DecimalFormat nf = new DecimalFormat("0.0");
	public float getIdlepct() {
		return idlepct;
	}

	public float getNicepct() {
		return nicepct;
	}

	public float getSyspct() {
		return syspct;
	}

	public float getUserpct() {
		return userpct;
	}

	public CPUInfo() {

		reader.readCpuUsages();
		readToPrevious();
	}

	private void readToPrevious() {
		puser = reader.user;
		pnice = reader.nice;
		psys = reader.sys;
		pidle = reader.idle;

		piowait = reader.iowait;
		pirq = reader.irq;
		psoftirq = reader.softirq;

		pinterrupts = reader.interrupts;
		pcontextSwitch = reader.contextSwitch;
	}

	private void updateDelta() {
		this.user = this.reader.user - puser;
		this.nice = reader.nice - pnice;
		this.sys = reader.sys - psys;
		this.idle = reader.idle - pidle;

		this.iowait = reader.iowait - piowait;
		this.irq = reader.irq - pirq;
		this.softirq = reader.softirq - psoftirq;

		this.interrupts = reader.interrupts - pinterrupts;
		this.contextSwitch = reader.contextSwitch - pcontextSwitch;
	}

	private void updatePercentages() {
		// Only idle, sys, user and nice form the denominator, so iowait, irq and softirq are
		// relative to that sum: user 30, sys 10, idle 60, iowait 20 gives a total of 100 and
		// iowaitpct 20, so all seven add to 120. A zero total becomes 1, so every percentage is 0.
		double totalCPUTime = idle + sys + user + nice ;
		if(totalCPUTime == 0)
			totalCPUTime = 1;
		float f = (float) (100.0 * (1.0 / totalCPUTime));
		this.userpct = user * f;
		this.nicepct = nice * f;
		this.syspct = sys * f;
		this.idlepct = idle * f;
		this.iowaitpct = iowait * f;

		this.irqpct = irq * f;
		this.softirqpct = softirq * f;
	}

	/**
	 * Percentages are shown with one decimal; context switches and interrupts are raw counts for
	 * the interval.
	 */
	public ArrayList<CPUObject> getInfoList() {
		ArrayList<CPUObject> l = new ArrayList<CPUObject>();
		l.clear();
		CPUObject o = new CPUObject("User", nf.format(userpct));
		l.add(o);
		o = new CPUObject("Nice", nf.format(nicepct));
		l.add(o);
		o = new CPUObject("System", nf.format(syspct));
		l.add(o);
		o = new CPUObject("Idle", nf.format(idlepct));
		l.add(o);
		o = new CPUObject("Iowait", nf.format(iowaitpct));
		l.add(o);
		o = new CPUObject("IRQ", nf.format(irqpct));
		l.add(o);
		o = new CPUObject("SoftIRQ", nf.format(softirqpct));
		l.add(o);
		o = new CPUObject("Context switches", String.valueOf(contextSwitch));
		l.add(o);
		o = new CPUObject("Interrupts", String.valueOf(interrupts));
		l.add(o);
		return l;
	}

	/**
	 * The baseline is replaced last, after the deltas have used the old one.
	 */
	public void update() {
		reader.readCpuUsages();
		updateDelta();
		updatePercentages();
		readToPrevious();
	} 
}
