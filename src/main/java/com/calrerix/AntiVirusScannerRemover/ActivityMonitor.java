/*
 * Shows live CPU, RAM and internal storage usage as three pie graphs, each with text labels.
 * onCreate binds the views, reads total RAM once from /proc/meminfo and starts the updater
 * Runnable. That Runnable redraws all three panels and reposts itself on cpuhandler every 2000 ms.
 * onPause and onDestroy cancel the pending callback, and onPostResume restarts the cycle.
 * totalMemory feeds both the RAM text and the RAM graph, so it must be set before the first
 * updateMemoryStatus call.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class ActivityMonitor extends ActionBarActivity {
	private PieGraph graph;
	private PieGraph ramGraph;
	private PieGraph romGraph;
	
	private CPUInfo cpuInfo;
	
	private Handler cpuhandler = null;
	private Handler ramhandler = null;
	
	private TextView txtSystem;
	private TextView txtUser;
	private TextView txtIdle;

	private TextView txtFree;
	private TextView txtTotal;
	private TextView txtUsed;
	
	private TextView txtROMTotal;
	private TextView txtROMFree;
	private TextView txtROMUsed;
	
	/**
	 * One-decimal pattern for the CPU percentage labels, e.g. 12.345 becomes "12.3".
	 */
	private DecimalFormat nf;
	/**
	 * Total RAM in bytes, read once in onCreate; it stays 0 if /proc/meminfo could not be read.
	 */
	private long totalMemory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_monitor);	
		
		this.graph = (PieGraph) findViewById(R.id.graph);
		this.txtSystem = (TextView) findViewById(R.id.txtSystem);
		this.txtUser = (TextView) findViewById(R.id.txtUser);
		this.txtIdle = (TextView) findViewById(R.id.txtIdle);
		
		this.ramGraph = (PieGraph) findViewById(R.id.ramGraph);
		this.txtUsed = (TextView) findViewById(R.id.txtUsed);
		this.txtFree = (TextView) findViewById(R.id.txtFree);
		this.txtTotal = (TextView) findViewById(R.id.txtTotal);
		
		this.romGraph = (PieGraph) findViewById(R.id.romGraph);
		this.txtROMUsed = (TextView) findViewById(R.id.txtROMUsed);
		this.txtROMFree = (TextView) findViewById(R.id.txtROMFree);
		this.txtROMTotal = (TextView) findViewById(R.id.txtROMTotal);
		
		this.cpuInfo = new CPUInfo();
		
		this.cpuhandler = new Handler();
		this.ramhandler = new Handler();
		
		this.nf = new DecimalFormat("0.0");
		
		// Must come before updateMemoryStatus and updater.run, which both divide by or subtract
		// from totalMemory.
		this.totalMemory = getTotalMemory();
		
		updateMemoryStatus();
		// Draws every panel at once and schedules the next refresh, instead of leaving the screen
		// blank for the first 2000 ms.
		updater.run();
    }
	
	@Override 
    public void onPause() { 
        super.onPause(); 

        // Stops the refresh loop while the activity is not in the foreground; only updater
        // callbacks are removed from cpuhandler.
        cpuhandler.removeCallbacks(updater); 
    }
    
	@Override 
    protected void onPostResume() {
		super.onPostResume();
        // Restarts the loop after a pause. Because run first removes any pending updater, this
        // call right after onCreate's own run still leaves a single scheduled callback.
        updater.run();
    }
    
    @Override 
    public void onDestroy() { 
    	super.onDestroy();
    	
    	cpuhandler.removeCallbacks(updater); 
    }
	
    /**
     * One refresh tick: CPU graph and labels, then RAM, then storage, then reschedule on
     * cpuhandler.
     */
    private Runnable updater = new Runnable() {
        @Override
        public void run() {
        	UpdateCPUText();
        	
        	updateMemoryStatus();
        	
        	DisplayROMInfo();
        	
        	// Dropping any queued copy before posting keeps exactly one pending updater, so
        	// repeated run calls from onCreate and onPostResume do not speed up the refresh rate.
        	cpuhandler.removeCallbacks( updater );
        	cpuhandler.postDelayed( updater, 2000 );
        }
    };
    
    /**
     * Fills the storage labels and graph from RAMInfo's static size getters, after constructing a
     * RAMInfo with this activity.
     */
    private void DisplayROMInfo() {
    	new RAMInfo(this);
    	
	    String total = Formatter.formatFileSize(this, RAMInfo.getTotalInternalMemorySize());
	    String avail = Formatter.formatFileSize(this, RAMInfo.getAvailableInternalMemorySize());
	    // Used is total minus free, while the Free label shows the available size, so Used plus
	    // Free need not equal Total.
	    String used = Formatter.formatFileSize(this, RAMInfo.getTotalInternalMemorySize() - RAMInfo.getFreeInternalMemorySize());
	    
	    this.txtROMTotal.setText("Total: " + total);
	    this.txtROMFree.setText("Free: " + avail);
	    this.txtROMUsed.setText("Used: " + used);
	    
	    float availSize = RAMInfo.getAvailableInternalMemorySize();
	    float totalSize = RAMInfo.getTotalInternalMemorySize();
	    float freeSize = RAMInfo.getFreeInternalMemorySize();
	    
	    this.romGraph.removeSlices();
		PieSlice sliceUsed = new PieSlice();
		PieSlice sliceFree = new PieSlice();
		sliceUsed.setTitle("Total");
		sliceUsed.setColor( getResources().getColor( R.color.sys_rom_used ));
		// The slice titled "Total" carries the used amount (total minus free), and the second
		// slice carries the available size.
		sliceUsed.setValue(totalSize - freeSize);
		this.romGraph.addSlice(sliceUsed);
		sliceFree.setTitle("Free");
		sliceFree.setColor( getResources().getColor( R.color.sys_rom_free ));
		sliceFree.setValue(availSize);
		this.romGraph.addSlice(sliceFree);
		// Each slice's goal is set to its current value, so the 1000 ms accelerate-decelerate
		// animation ends on the values just added.
		for(PieSlice slice : this.romGraph.getSlices() ){
			slice.setGoalValue( slice.getValue() );
			this.romGraph.setDuration( 1000 );  
			this.romGraph.setInterpolator( new AccelerateDecelerateInterpolator() );    
			this.romGraph.animateToGoalValues();    
		}
    }
	
	/**
	 * Refreshes the CPU graph and labels from cpuInfo; update() runs before any percentage getter
	 * is read.
	 */
	private void UpdateCPUText() {
		cpuInfo.update();
		
		this.graph.removeSlices();
		PieSlice sliceSys = new PieSlice();
		PieSlice sliceUser = new PieSlice();
		PieSlice sliceIdle = new PieSlice();
		sliceSys.setTitle("System");
		sliceSys.setColor( getResources().getColor( R.color.sys_cpu_system_used ));
		sliceSys.setValue(cpuInfo.getSyspct());
		this.graph.addSlice(sliceSys);
		sliceUser.setTitle("User");
		sliceUser.setColor( getResources().getColor( R.color.sys_cpu_user_used ));
		sliceUser.setValue(cpuInfo.getUserpct());
		this.graph.addSlice(sliceUser);
		sliceIdle.setTitle("Idle");
		sliceIdle.setColor( getResources().getColor( R.color.sys_cpu_idle_used ));
		sliceIdle.setValue(cpuInfo.getIdlepct());
		this.graph.addSlice(sliceIdle);
		for(PieSlice slice : this.graph.getSlices() ){
			slice.setGoalValue( slice.getValue() );
			this.graph.setDuration( 1000 );  
			this.graph.setInterpolator( new AccelerateDecelerateInterpolator() );    
			this.graph.animateToGoalValues();    
		}
		
		// Only the labels clamp negative percentages to 0; the graph slices above receive the raw
		// values, e.g. -0.4 shows as "System: 0.0%".
		double sys = (cpuInfo.getSyspct() > 0) ? cpuInfo.getSyspct() : (double)0;
		double user = (cpuInfo.getUserpct() > 0) ? cpuInfo.getUserpct() : (double)0;
		double idle = (cpuInfo.getIdlepct() > 0) ? cpuInfo.getIdlepct() : (double)0;
		
		this.txtSystem.setText("System: " + nf.format(sys) + "%");
		this.txtUser.setText("User: " + nf.format(user) + "%");
		this.txtIdle.setText("Idle: " + nf.format(idle) + "%");
	}
	
	/**
	 * Reads available RAM from ActivityManager and updates the RAM labels and graph against the
	 * total taken from /proc/meminfo.
	 */
	private void updateMemoryStatus() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);

	    long availableBytes = mi.availMem;

	    // Float division happens before the int cast, e.g. 512 MiB available of 2 GiB total gives
	    // 0.25 * 100 = 25.
	    int percentAvail = (int) ((float) availableBytes / this.totalMemory * 100);
	    
	    // When the percentage truncates to 0 (less than 1% available), the labels and graph keep
	    // their previous contents.
	    if (percentAvail != 0) {
		    this.txtFree.setText("Free: " + formatMemSize(availableBytes, 0));
		    
		    this.txtTotal.setText("Total: " + formatMemSize(this.totalMemory, 0));
		    
		    this.txtUsed.setText("Used: " + formatMemSize(this.totalMemory - availableBytes, 0));
	
		    setPercentage(percentAvail, this.totalMemory, availableBytes);
	    }
	}
	
	/**
	 * Slices are sized by byte counts, used (totalmem - avai) and available (avai), and the pie's
	 * proportions follow those two values.
	 */
	private void setPercentage(int perc, float totalmem, float avai) {
		this.ramGraph.removeSlices();
		PieSlice sliceUsed = new PieSlice();
		PieSlice sliceFree = new PieSlice();
		sliceUsed.setTitle("RAM Level 1");
		sliceUsed.setColor( getResources().getColor( R.color.sys_ram_used ));
		sliceUsed.setValue(totalmem - avai);
		this.ramGraph.addSlice(sliceUsed);
		sliceFree.setTitle("RAM Level 2");
		sliceFree.setColor( getResources().getColor( R.color.sys_ram_free ));
		sliceFree.setValue(avai);
		this.ramGraph.addSlice(sliceFree);
		for(PieSlice slice : this.ramGraph.getSlices() ){
			slice.setGoalValue( slice.getValue() );
			this.ramGraph.setDuration( 1000 );  
			this.ramGraph.setInterpolator( new AccelerateDecelerateInterpolator() );    
			this.ramGraph.animateToGoalValues();    
		}
	}
	
	/**
	 * Picks the largest 1024-based unit the value reaches and formats it with decl decimals in the
	 * default locale. With decl 0, 5242880 gives "5 MB" and 1536 gives "2 KB" after rounding;
	 * values under 1024 print as whole bytes.
	 */
	public static String formatMemSize(long bytes, int decl) {
		if (1024 <= bytes) {
			if (1048576 <= bytes) {
				// The gigabyte branch always uses two decimals regardless of decl, e.g. 3221225472
				// bytes gives "3.00 GB".
				if (1073741824 <= bytes)
					return String.format("%.2f", (float) bytes / 1073741824.0F) + " GB";
				
				return String.format("%." + decl + "f", (float) bytes / 1048576.0F) + " MB";
			}
			
			return String.format("%." + decl + "f", (float) bytes / 1024.0F) + " KB"; 
		}

		return String.valueOf(bytes) + " B";
	}
	
	/**
	 * Reads the first two lines of /proc/meminfo and returns MemTotal converted from kB to bytes,
	 * or 0 if reading fails.
	 */
	private long getTotalMemory() {  
		long initial_memory = 0;
		String load = "/proc/meminfo";  
		FileReader fstream = null;  
		BufferedReader in = null;  
		// The leading placeholder word shifts every token by one position, and the indexes 2 and 5
		// below depend on that.
		String total = "tag";  

		try {  
			fstream = new FileReader(load);  
			in = new BufferedReader(fstream, 8192);  
			for (int i=0; i<2;i++) {  
				total += " " + in.readLine();  
			}  
			// For lines "MemTotal: 2048000 kB" and "MemFree: 512000 kB", the joined text splits
			// into tag, MemTotal:, 2048000, kB, MemFree:, 512000, kB, so index 2 is the total and
			// index 5 the free amount.
			String[] m = total.split("\\s+");  
			for(String s:m) {  
				Log.i(total, s+ "\t");  
			}  
			initial_memory = Integer.parseInt(m[2]); 
			long actual_memory = Integer.parseInt(m[5]);
			Log.d("MEM", "FREE " + ( actual_memory / 1024) + " MB");
			Log.d("MEM", "INIT " + (1024 * initial_memory) + " MB");
			in.close(); 
		} catch (IOException e) {  
		} 
		// /proc/meminfo reports kB, so multiplying by 1024 gives bytes; an IOException leaves
		// initial_memory at 0, and the method then returns 0.
		return 1024 * initial_memory;  
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_rate) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ActivityMain.package_name))); 
			} catch(Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityMain.app_link ))); 
			}
			
			return true;
		} else if (id == R.id.menu_info) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_info_link)))); 
			} catch(Exception e)
			{}
		}

		// The info item falls through to here, so the superclass also sees it; any failure to open
		// the info link is ignored.
		return super.onOptionsItemSelected(item);
	}
}
