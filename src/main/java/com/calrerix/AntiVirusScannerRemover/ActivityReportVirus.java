/*
 * Lists the files that ActivityAntivirus flagged, or shows a secure screen when count_detected is
 * not positive, and lets the user delete or ignore each file. onCreate splits each detected_list
 * entry into three parallel lists (name, path, virus name) kept aligned by index. The adapter is
 * built on the name list, so removing the same index from all three and calling
 * notifyDataSetChanged refreshes the rows. Tapping a row opens a dialog whose two buttons both
 * drop that entry; when none remain, the scan state is reset and the activity restarts itself.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ActivityReportVirus extends ListActivity {
	Button btn_gohome;
	Button btn_goantivirus;
	AlertDialog.Builder alertdialogBuilder;
	AlertDialog alertdialog;
	
	TextView show_virus_count_detected;
	ListView list_view_show_virus;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	ArrayList<String> filename;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	ArrayList<String> filepath;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	ArrayList<String> virusname;
	
	MyArrayAdapter myarrayadapter;
	
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check for if detected virus then setup layout to report virus detected, if not setup layout to only display secure icon :)
		if(ActivityAntivirus.count_detected<=0)
		{
			setContentView(R.layout.activiry_report_secure);
		}
		else
		{
			setContentView(R.layout.activity_report_if_detected_virus);
			
			// The first count shown comes from ActivityAntivirus.count_detected, while later
			// updates use the size of the local lists.
			show_virus_count_detected = (TextView) findViewById(R.id.show_virus_count_detected);
			show_virus_count_detected.setText(ActivityAntivirus.count_detected+" "+getString(R.string.report_virus_title_virus_detected));
			list_view_show_virus = (ListView) findViewById(android.R.id.list);
			
			// setup arrayadapter to display virus detected list
			if(ActivityAntivirus.detected_list.size()>0)
			{
				// The three lists are created only when detected_list is non-empty, and index i of
				// each describes the same file.
				filename = new ArrayList();
				filepath = new ArrayList();
				virusname = new ArrayList();
				for(int i = 0; i < ActivityAntivirus.detected_list.size(); i++){
					// Each entry must split on field_separator into at least three parts: file
					// name, path, virus name, in that order.
					String[] fields = ActivityAntivirus.detected_list.get(i).split(ActivityAntivirus.field_separator);
		
					filename.add(fields[0]);
					filepath.add(fields[1]);
					virusname.add(fields[2]);
				}
				// Backed by filename, so the adapter's row count follows that list's size as
				// entries are removed.
				myarrayadapter = new MyArrayAdapter(ActivityReportVirus.this, filename);
				setListAdapter(myarrayadapter);
			}
		}
		
		
		// AdMob implementation
		AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);
		
		// button to go home when clicked
		btn_gohome = (Button) findViewById(R.id.btn_gohome);
		btn_gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityReportVirus.this, ActivityMain.class));
			}
		});
		
		// button to continue scan 
		btn_goantivirus = (Button) findViewById(R.id.btn_goantivirus);
		btn_goantivirus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityReportVirus.this, ActivityAntivirus.class));
			}
		});
	}
	
	/**
	 * Row adapter that builds each row from the activity's filename and virusname lists at the
	 * row's position; the list passed to super supplies the row count.
	 */
	class MyArrayAdapter extends ArrayAdapter<ArrayList>
	{
		@SuppressWarnings("rawtypes")
		Context context; 
		@SuppressWarnings("rawtypes")
		ArrayList objects;
		
		TextView show_virus_file_name;
		TextView show_virus_name;
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public MyArrayAdapter(Context context, ArrayList objects) { 
			super(context, R.layout.listview_showvirusdetected, objects); 

			this.context = context; 
			this.objects = objects;
		}
		/**
		 * Inflates a new row on every call without reusing convertView, then fills in the file
		 * name and virus name for this position; the path appears only in the dialog.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) 
		{ 
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  
			View v = inflater.inflate(R.layout.listview_showvirusdetected, parent, false); 
	  
			show_virus_file_name = (TextView) v.findViewById(R.id.show_virus_file_name);
			show_virus_file_name.setText(filename.get(position));
			
			show_virus_name = (TextView) v.findViewById(R.id.show_virus_name);
			show_virus_name.setText(virusname.get(position));

			return v; 
		} 
	}
	
	/**
	 * Opens a dialog for the tapped row showing its name, path and virus name; position is final
	 * so both button handlers act on the same index.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// tap an item to delete or ignore a single detected virus
		alertdialogBuilder = new AlertDialog.Builder(ActivityReportVirus.this);
		alertdialogBuilder.setTitle(getString(R.string.report_dialog_delete_title))
		.setMessage(getString(R.string.report_dialog_delete_filename)+ " : " + filename.get(position) + "\n\n" + 
				getString(R.string.report_dialog_delete_filpath)+ " : " + filepath.get(position) + "\n\n" + 
				getString(R.string.report_dialog_delete_virusname) + " : " + virusname.get(position))
		.setIcon(R.drawable.ic_delete)
		.setPositiveButton(getString(R.string.report_dialog_btn_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// if 'confirm', delete and remove from arraylist, then update number of detected virus
				File file = new File(filepath.get(position));
				// delete() reports failure by returning false, and the two outcomes differ only in
				// which toast is shown.
				boolean result = file.delete();
				
				if(result)
					Toast.makeText(ActivityReportVirus.this, getString(R.string.report_dialog_toast_delete_success), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(ActivityReportVirus.this, getString(R.string.report_dialog_toast_delete_fail), Toast.LENGTH_SHORT).show();
				
				// The entry leaves the lists whether or not the delete succeeded; all three lists
				// drop the same index so they stay aligned.
				filename.remove(position);
				filepath.remove(position);
				virusname.remove(position);
				
				// From here on, the count comes from the remaining list size rather than from
				// count_detected.
				show_virus_count_detected.setText(filename.size()+" "+getString(R.string.report_virus_title_virus_detected));
				
				myarrayadapter.notifyDataSetChanged();
				if(filename.size()==0)
				{
					// Once the last entry is gone, the scan state is reset, and the activity
					// finishes and starts again from its own intent, so onCreate chooses its
					// layout again from count_detected.
					ActivityAntivirus.reset_scan();
					
					finish();
					startActivity(getIntent());
				}
			}
		})
		.setNegativeButton(getString(R.string.report_dialog_btn_ignore), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// if 'ignore', skip item and update number of detected virus
				filename.remove(position);
				filepath.remove(position);
				virusname.remove(position);
				
				show_virus_count_detected.setText(filename.size()+" "+getString(R.string.report_virus_title_virus_detected));
				
				myarrayadapter.notifyDataSetChanged();
				if(filename.size()==0)
				{
					ActivityAntivirus.reset_scan();
					
					finish();
					startActivity(getIntent());
				}
			}
		});
		
		alertdialog = alertdialogBuilder.create();
		alertdialog.show();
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
				// Opens the store app's page first and falls back to the web link if starting that
				// intent throws.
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

		// The info item falls through so the superclass also handles it; errors while opening its
		// link are swallowed.
		return super.onOptionsItemSelected(item);
	}
}
