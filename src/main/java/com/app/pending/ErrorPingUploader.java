package com.app.pending;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class ErrorPingUploader extends TaskHost.PeriodicTask													 
{
	private PingSender pingSender = null;
	private ClockSync  clockSync = null;
	private CensusCore census = null;
	
	public ErrorPingUploader(TaskHost host, long tmPeriod, CensusCore sdk) 
	{
		// Periods below 2000 are raised to 2000, e.g. 500 becomes 2000, while 2500 stays 2500.
		host.super("AppErrorLogUploader", 0L, tmPeriod > 2000 ? tmPeriod : 2000);
		
		census = sdk;
		// If sdk is null, clockSync and pingSender stay null.
		if (census != null) 
		{ 
			clockSync = census.getClockSync();
			pingSender = census.getPingSender(); 
		}
	}
	

	@Override
	public boolean execute() 
	{
		// The result is ignored, so this always returns true, whether or not a ping was sent.
		generateErrorPings();
		return true;
	}		
	
	
	/**
	 * Reads the logged errors as JSON array entries and packs them, in order, into one or more Error Pings
	 * that do not exceed the configured maximum length.
	 * <p>NOTE:
	 *  The dictionary must be available, as creating an Error Ping depends on it.
	 * </p>
	 */
	private boolean generateErrorPings() 
	{
		boolean status = false;
		
		try 
		{
			AppLogger logger = census.getLogger();
			if (logger == null) { census.log('I', "There is no AppLogger object; hence Error Pings can't be generated."); return status; }
			
			JSONArray errors = logger.getErrors();
			if (errors == null) { census.log('I', "No more error logs present to be sent as Error Pings to Census."); return status; }

			if (clockSync == null) { census.log('E', "There is no config object. Hence Error Ping can't be generated."); return status; }				
			Dictionary dictObj = clockSync.getDictionary();					
			if (dictObj == null) { census.log('E', "There is no dictionary object. Hence Error Ping can't be generated."); return status; }			
			
			//We'll read the maximum size from dictionary, if available, otherwise, resort to default.
			int erp_size_max;
			String erp_size_max_str = dictObj.get("nol_errorPingMaxLength");
			// A missing or empty value falls back to 1800. A non-numeric value throws, and the
			// catch below ends the run with no pings.
			if (erp_size_max_str != null && !erp_size_max_str.isEmpty()) erp_size_max = Integer.parseInt(erp_size_max_str);
			else erp_size_max = Integer.parseInt("1800");
			
			census.log('I',  "Generating Error Pings and storing in UPLOAD table.");
			StringBuilder eps = new StringBuilder("");	//primary chunk of error ping
			StringBuilder err = new StringBuilder("");	//individual app-error entry
			
			// True while eps holds no entry yet, so the next entry gets no leading "|" separator.
			boolean nostrip = true;		//controls bunching of multiple errors in ONE Error Ping
			for (int i=0; i<errors.length(); ++i)
			{
				JSONObject eitem = errors.getJSONObject(i);
				if (eitem == null) continue;

				int codeval  = eitem.getInt("Code");
				int countd   = eitem.getInt("Count");
				
				long timest1 = eitem.getLong("Timestamp");
				long timest2 = eitem.getLong("Timestamp2");
				long timest3 = eitem.getLong("Timestamp3");

				String msgstr = eitem.getString("Description");
				
				//append to sub chunk of primary per-error chunk
				err.append("code=").append(codeval)	.append(",");
				err.append("count=").append(countd).append(",");
				err.append("t1=").append(timest1).append(",");
				err.append("t2=").append(timest2).append(",");
				err.append("t3=").append(timest3).append(",");
				
				err.append("msg=").append(msgstr);
				
				//send the collected chunk first if this entry would make it too long
				if (!nostrip && (eps.length() + err.length() > erp_size_max)) 
				{
					// Only the last send decides status, because the send after the loop
					// overwrites it.
					status = sendErrorPing(eps.toString());
					eps.setLength(0); nostrip= true;
				}
				
				//append to primary per-error chunk
				if (!nostrip) eps.append("|");
				eps.append(err.toString());
				err.setLength(0); nostrip = false;
			}
			
			status = sendErrorPing(eps.toString()); //send remaining
			
			// Logs are cleared only when the final ping was queued.
			if (status) logger.clear();
			else        Log.e("NielsenAPPSDK", "Error Ping creation failed. Parsing and upload was not successful."); 
		}	
		catch (Exception ex) { census.logError(ex, 6, 'E',  "Error Ping creation failed.", new Object[0]); }
    
		return status;
	}
	

	
	/**
	 * Builds an Error Ping URL for the supplied error-message from the dictionary and queues it with the ping sender.
	 * @param errmsg Textual message representation of the errors in the display order 
	 * @return Flag indicating that an Error Ping was generated and queued.
	 * @throws Exception when generating or queueing the Error Ping fails.
	 */
	private boolean sendErrorPing(String errmsg) throws Exception
	{
		final long tmUploadInitiated = Settings.currentTimeSeconds(); //current time
		
		Dictionary dictObj = clockSync.getDictionary();					
		if (dictObj == null) { census.log('E', "There is no dictionary object. Hence Error Ping can't be parsed."); return false; }	
		
		// The message is stored before the URL is read and passed to g().
		dictObj.put("nol_errorMessage", errmsg);
		
		String errurl = dictObj.get("nol_errorURL");
		errurl = dictObj.parse(errurl);
		
		if (errurl == null || errurl.isEmpty()) return false;
		census.log('I', "ErrorPing generated : (%s)", new Object[]{errurl});
		pingSender.add(PingSender.UPLOAD, -1, 13, tmUploadInitiated, errurl);
		
		return true;
	}	
}
