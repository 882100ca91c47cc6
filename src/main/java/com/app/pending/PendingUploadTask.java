/*
 * Uploads pings from the pending table one at a time on a periodic schedule, under a lock so that
 * runs do not overlap. Each run takes the first pending entry that is not already in flight, after
 * ordering entries by how often they have been tried. It rebuilds or reuses the entry's URL,
 * stamps it with send time and offset, and hands it to the processor manager through a
 * PendingPingSender. Two maps are shared between the task and its senders: in-flight senders and
 * attempt counts, both keyed by ping id. The sender callbacks remove entries from these maps and
 * delete rows from the pending table.
 */
package com.app.pending;

import android.util.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

class PendingUploadTask extends TaskHost.PeriodicTask 
{		
	/**
	 * Held for the whole body of execute, so two runs never pick entries at the same time.
	 */
	private Lock lock = new ReentrantLock();
	
	private CensusCore census = null;
	private Settings settings = null;
	private Map<Long, PendingPingSender> pendingPings = null;
	/**
	 * Counts per ping id; a missing key counts as zero when sorting.
	 */
	private Map<Long, Integer> pingAttempts = null;
	
	public PendingUploadTask(TaskHost host, long interval, CensusCore census) 
	{
		// The period is clamped to at least 1000, so an interval of 500 runs every 1000.
		host.super("AppPendingUpload", 0L, (interval > 1000L) ? interval : 1000L);
		this.census = census;
		this.settings = census.getSettings();
		
		this.pendingPings = new HashMap<Long, PendingPingSender>();
		this.pingAttempts = new HashMap<Long, Integer>();
	}
	
	@Override
	public boolean execute() 
	{
		//Gather necessary resources
		PingSender pingSender = census.getPingSender();
		ClockSync clockSync = census.getClockSync();
		ProcessorManager processorManager = census.getProcessorManager();
		PingStore pingStore = census.getPingStore();
		
		// Any missing collaborator ends the run with false before the lock is taken.
		if((pingSender == null) || (clockSync == null) || (processorManager == null) || (pingStore == null) || (settings == null))
		{
			census.logError(10, 'E', "Could not upload pings from PENDING. Missing cache, config, request manager or processor manager objects", new Object[0]);
			
			return false;
		}
		
		// False only when the run stops on missing resources or an empty cache. Gates that are
		// closed, and errors that are caught, still return true.
		boolean result = true;
		try
		{
			//Lock task
			lock.lock();
			
			//Check if the cache is empty
			if(pingSender.getCount() <= 0L)
			{
				census.log('D', "No more pending pings to upload");
				
				result = false;
			}
			else
			{
				if(settings.isEnabled())
				{
					if(!settings.isSuspended())
					{
						if(clockSync.isReady())
						{
							// All four gates (enabled, not suspended, clock ready, upload not
							// blocked) must pass. Otherwise the run sends nothing and leaves the
							// table untouched.
							if(!settings.isUploadBlocked())
							{
								//Get the pending pings from the table
								List<PingSender.Entry> pendingIDs = pingSender.getEntries(PingSender.PENDING, -1L, -1L, 0, true);
								
								//Sort list by the times that the pings were already attempted
								Collections.sort(pendingIDs, 
									new Comparator<PingSender.Entry>()
								    {
										// Ascending by attempt count. For counts 2 and 0 it
										// returns 2, so the untried entry comes first;
										// Collections.sort is stable, so ties keep table order.
										public int compare(PingSender.Entry id1, PingSender.Entry id2)
								        {
											Integer count1 = null;
											Integer count2 = null;
											if((pingAttempts != null) && (id1 != null) && (id2 != null))
											{
												count1 = pingAttempts.get(id1.getId());
												count2 = pingAttempts.get(id2.getId());
											}					
											
											if(count1 == null) { count1 = Integer.valueOf(0); }
											if(count2 == null) { count2 = Integer.valueOf(0); }
											
											return count1.intValue() - count2.intValue();
								        }
								    }
								);
								
								Long curID = -1L;
								PingSender.Entry curPingSender = null;
								// Takes the first entry not already in pendingPings and skips the
								// rest, so at most one ping is sent per run.
								for(Iterator<PingSender.Entry> i = pendingIDs.iterator(); i.hasNext();)
								{
									PingSender.Entry pingSenderRecord = i.next();
									
									//Get the ID of the cached ping ID
									curID = pingSenderRecord.getId();
									
									//Check if the ping ID is being processed
									if((pendingPings != null) && (pendingPings.containsKey(curID)))
									{
										//Skip ping ID
										curID = -1L;
										continue;
									}
									else
									{
										curPingSender = pingSenderRecord;
										
										break;
									}
								}
								
								if(curPingSender != null)
								{
									String pendingData = "";
									String pingUrl = "";
									Dictionary dict = null;
									String customParamsToSend = "";
									PingRecord pendingRecord = null;
									int priority = -1;
									
									try
									{
										// With no stored record, pendingData stays empty and dict
										// stays null, so a priority 7 entry cannot be rebuilt.
										pendingRecord = pingStore.getRecord(curPingSender.getRecordId());
										if(pendingRecord != null)
										{
											pendingData = pendingRecord.getUrl();
											dict = pendingRecord.getDictionary();
										}
										
										customParamsToSend = curPingSender.getCustomParams();
										priority = curPingSender.getPriority();
										
										// Priority 7 entries are rebuilt from the stored
										// dictionary and URL. After a successful parse they switch
										// to priority 3 so the send block below runs. If the parse
										// fails they stay at 7, nothing is sent, and the entry
										// remains pending with one more attempt counted.
										if(priority == 7)
										{
											if((dict == null) || (pendingData == null) || pendingData.isEmpty())
											{
												census.log('W', "no dictionary or URL to parse. Can't send PING from PENDING");
											}
											
											else
											{
												//Add the custom parameters to the dictionary
												if((customParamsToSend != null) && !(customParamsToSend.isEmpty()))
												{
													JSONObject jsonCustomParams = new JSONObject(customParamsToSend);
													dict.putAll(jsonCustomParams);
												}
												
												
												//Construct the PING URL
												pingUrl = dict.parse(pendingData);
												
												if((pingUrl == null) || pingUrl.isEmpty())
												{
													census.log('W', "parsing failed. Can't send PING from PENDING");
												}
												else
												{
													// Opt-out flags are added only when both keys exist.
													// A non-numeric limit-ad value is logged and the URL
													// goes out without the flag.
													String vidAltVal = dict.get("nol_useroptout");
													
													String vidAltLimitAdVal = dict.get("nol_limitad");
													
													if((vidAltLimitAdVal != null) && (vidAltVal != null))
													{
														try {
															pingUrl = settings.addOptOutFlag(pingUrl, vidAltVal, Integer.parseInt(vidAltLimitAdVal));
														} catch (NumberFormatException e) {
															census.logError(e, 'E', "Error while adding optout flag to parsed ping", new Object[0]);
														}
													}
													
													census.log('D', "generate PING from PENDING");
													
													priority = 3;
												}
											}
										}
										
										// For entries that were never priority 7, pingUrl is still
										// empty here, so the custom parameters string becomes the
										// whole payload.
										if(priority != 7)
										{
											if ((pingUrl == null) || pingUrl.isEmpty()) 
											{
												//Use the custom parameters object as the payload
												pingUrl = customParamsToSend;
											}
											
											if ((pingUrl != null) && !pingUrl.isEmpty()) 
											{
												int recordID = curPingSender.getRecordId();
												long pingID = curID.longValue();
												long pingTimestamp = curPingSender.getTimestamp();
												
												//Fill in the send time and append the offset to the ping time
												PingRecord storeRecord = pingStore.findRecord(recordID);
												// Send-time stamping is skipped when there is no
												// stored record or the record type is 9; the URL is
												// then sent as built.
												if((storeRecord != null) && (storeRecord.getType() != 9))
												{
													Pair<Long, Long> targetClock = clockSync.getTimePair(Settings.getClockType());
													if(targetClock != null)
													{
														long tmspTimestamp = targetClock.first;
														// With a clock time of 1000 and a ping timestamp of
														// 940, the offset is 60 and "&vtoff=60" is appended.
														// A negative offset adds nothing.
														long tmspOffsetRate = tmspTimestamp - pingTimestamp;

														pingUrl = pingUrl.replace("DEFAULTSENDTIME", String.valueOf(targetClock.first));
														
														if(tmspOffsetRate >= 0)
														{
															pingUrl += ("&vtoff=" + tmspOffsetRate);
														}
													}
												}
												
												// The suffix is appended whether or not stamping
												// ran. Constructing the sender below registers it as
												// in flight and counts one attempt before the
												// request goes out.
												pingUrl += Settings.getPingSuffix();
												
												//Send data to server
												new PendingPingSender(processorManager, pingUrl, pingID, priority, recordID, pingTimestamp).send();
											}
										}
										else
										{
											// A priority 7 entry that could not be rebuilt is only
											// counted, which moves it behind less-tried entries on
											// later runs.
											countAttempt(curID);
										}
									}
									catch(Exception e)
									{
										// This also catches malformed custom-parameter JSON. The
										// ping is not sent, stays in the pending table and counts
										// one more attempt.
										census.logError(e, 10, 'E', "Failed sending pending ping from PENDING: %s", new Object[] {pendingData});
										countAttempt(curID);
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			census.logError(e, 'E', "Error while sending pending pings from PENDING to Census", new Object[0]);
		}
		catch(Error err)
		{
			census.logError(err, 'E', "An unrecoverable error encountered inside AppTaskPendingUploader#execute : " + err.getMessage(), new Object[0]);
		}
		finally
		{
			if(lock != null)
			{
				// Released in finally, so every exit frees the lock for the next run, including
				// the early-false paths and caught Errors.
				lock.unlock();
			}
		}
		
		return result;
	}
	
	// Counts a send, or an entry that could not be rebuilt, so it sorts behind the other pings.
	private void countAttempt(Long pingId)
	{
		// A first call stores 1, and each later call adds one; for example, 1 becomes 2.
		if(pingAttempts != null)
		{
			Integer value = pingAttempts.get(pingId);
			value = (null != value) ? value + 1 : Integer.valueOf(1);
			pingAttempts.put(pingId, value);
		}
	}
	
	/**
	 * One instance per send. It is registered in pendingPings from construction until a callback,
	 * or a failed hand-off, removes it.
	 */
	public class PendingPingSender extends ProcessorManager.RequestHandler
	{
		ProcessorManager.Request request = null;
		int priority = 14;
		Long pingId = -1L;
		
		String pingData = null;
		long timestamp = 0L;
		
		@Override
		public void onStart(String pingData, long pingId) 
		{
		}
		
		@Override
		public void onFailure(String pingData, long pingId, Exception error)
		{
			census.logError(9, 'E', "Failed to send data ping from PENDING table", new Object[0]);
			census.log('D', "Failed sending pending data ping - %s", new Object[] {((this.pingData == null) || (this.pingData.isEmpty()))? "EMPTY" : this.pingData});
			
			Integer value = null;
			if (pingAttempts != null) 
			{
				value = pingAttempts.get(this.pingId);
			}
			
			// The row is deleted only when no count is recorded or the count has reached
			// Integer.MAX_VALUE. Otherwise the ping stays pending with its count kept.
			if((value == null) || (value >= Integer.MAX_VALUE))
			{
				//Delete ping
				census.getPingSender().delete(PingSender.PENDING, this.pingId);
				
				if(pingAttempts != null)
				{
					pingAttempts.remove(this.pingId);
				}
			}
			
			// Leaving the in-flight map makes the ping eligible to be picked again by a later run.
			if((pendingPings != null) && (pendingPings.containsKey(this.pingId)))
			{
				pendingPings.remove(this.pingId);
			}
		}
		
		@Override
		public void onStop(String pingData, long pingId) 
		{
		}
		
		@Override
		public void onSuccess(String pingData, long pingId, ProcessorManager.Response successResult) 
		{
			census.log('D', "PENDING UPLOAD ended successfully");
			census.log('D', "Sent pending data ping successfully - %s", new Object[] {((this.pingData == null) || (this.pingData.isEmpty()))? "EMPTY" : this.pingData});
			
			//Delete ping
			census.getPingSender().delete(PingSender.PENDING, this.pingId);
						
			// On success both the pending row and its attempt count are dropped, so the id leaves
			// all the task's state.
			if (pingAttempts != null) 
			{
				pingAttempts.remove(this.pingId);
			}
			
			if((pendingPings != null) && (pendingPings.containsKey(this.pingId)))
			{
				pendingPings.remove(this.pingId);
			}
		}
		
		public PendingPingSender(ProcessorManager manager, String data, long pingId, int priority, int recordId, long timestamp)
		{ 
			manager.super("AppTaskPendingUploader");
			
			request = manager.new Request("AppTaskPendingUploader", this, 60000, 60000);
			
			this.pingId = pingId;
			
			if(pendingPings != null)
			{
				// Registered before sending, so a run that starts before a callback arrives skips
				// this id.
				pendingPings.put(this.pingId, this);
			}
			
			// Every sender counts one attempt, whether the send later succeeds, fails or is never
			// accepted.
			countAttempt(this.pingId);
			
			this.priority = priority;
			this.timestamp = timestamp;
			this.pingData = data;
		}
		
		public void send() 
		{
			// If the request is absent or refuses the hand-off, no callback is expected here. The
			// attempt counted in the constructor remains.
			if((request == null) || (!request.send(2, pingData, priority, timestamp)))
			{
				census.logError(9, 'E', "Failed sending message (for pending table): %s", new Object[] { pingData });
				// Nothing is in flight, so a later run may pick the ping again.
				if(pendingPings != null)
				{
					pendingPings.remove(this.pingId);
				}
			}
		}
	}
}
