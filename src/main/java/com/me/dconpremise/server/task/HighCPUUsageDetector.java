/*
 * Samples the JVM process CPU usage and, when it reaches a configurable threshold, measures
 * per-thread CPU over a short window and logs the busiest threads with their stack traces. A
 * caller must call calculateJvmPercentage before logThreads, since the latter acts on the
 * percentage the former leaves behind, and can consult checkForExecution, which holds off further
 * rounds for a configured number of minutes from the third consecutive high reading on. The single
 * shared instance keeps the peak start, duration and highest percentage, and
 * checkDBForPrevCPUUsage stores them as JSON in two server parameters, one for today's longest
 * peak and one for the longest peak recorded so far, which reinitializeHighCPUJson reloads.
 */
package com.me.dconpremise.server.task;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.text.DecimalFormat;
import java.util.AbstractMap.SimpleEntry;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This will handle the high CPU usage issues.
 * The flow here is: 
 *      1. Use the JVM MBean objects to collect the CPU utilisation of the server process
 *      2. Validate the %CPU exceeding corresponding threshold %CPU
 *          2.1:   If exceeds proceed, else 1
 *      3. Get all the running threads and their respective %CPU usages
 *      4. Log the threads and their %usages in the order of their CPU hogging  
 *      5. Wait for a defined interval(say n minutes) to proceed
 *
 */
public class HighCPUUsageDetector {

    /**
     * The comparator sorts by percentage, highest first, and never returns 0, so two threads with
     * equal percentages are both kept instead of one replacing the other; last() is always the
     * smallest entry.
     */
    private SortedSet<SimpleEntry<Thread, Float>> threadVsPercentage = new TreeSet<SimpleEntry<Thread, Float>>((object1, object2) -> {
		if (object1.getValue() >= object2.getValue()) {
			return -1;
		} else {
			return 1;
		}
	});
    /**
     * Created on first getInstance call and then reused, so every caller shares the peak counters
     * and JSON records below.
     */
    private static HighCPUUsageDetector detector;
    private float jvmPercentage;
    private float jvmPeakPercentage;
    
    private static final Logger logger = Logger.getLogger("ThreadStatusLogger");
    
    /**
     * Minutes since jvmPeakStart during a run of high readings; 0 after any reading below the
     * threshold.
     */
    private float jvmPeakDurationInMinutes = 0;
    private long jvmPeakStart;

    /**
     * Epoch milliseconds before which checkForExecution returns false; 0 means no wait.
     */
    private long waitTill = 0; 
    /**
     * Count of consecutive readings at or above the threshold; logThreads resets it to 0 on the
     * first lower reading.
     */
    private int numOfPeakCount = 0;
    
    
    // Values needed for program to run and should be received from conf file
    private Float jvmThresholdPercentage = 60F;
    /**
     * These three, like the threshold, are replaced from general_properties.conf on every
     * calculateJvmPercentage call.
     */
    private Integer numOfThreadsToDisplay = 5;
    private Integer executionIntervalDuringPeakInMinutes = 5;
    private Integer jvmPeakDurationForMETrackingInMinutes = 10;

	/**
	 * Server parameter keys: the first holds today's peak record, the second the longest peak
	 * recorded.
	 */
	private static final String CPU_USAGE_DETAILS = "CPU_Usage_Details";
	private static final String HIGH_CPU_USAGE_DETAILS = "High_CPU_Usage_Details";
    
	/**
	 * In-memory copies of the two stored records; writeDetailsToDB overwrites their fields in
	 * place before saving them.
	 */
	private JSONObject highCpuUsageJSONForToday = new JSONObject();
	private JSONObject highestCpuUsageJSON = new JSONObject();
	
    
    private HighCPUUsageDetector(){
    }
    
    public static HighCPUUsageDetector getInstance() {
        if(detector == null)
        {
            detector = new HighCPUUsageDetector();   
        }
        return detector;
    }
    
    /**
     * After this reset the object is empty, so the next reinitializeHighCPUJson reloads it from
     * the stored CPU_Usage_Details parameter.
     */
    public void resetHighCpuUsageJSONForToday()
	{
	    this.highCpuUsageJSONForToday = new JSONObject();
	}
    
    public void reinitializeHighCPUJson() {
		highestCpuUsageJSON = getAsJSON(HIGH_CPU_USAGE_DETAILS, highestCpuUsageJSON);
		highCpuUsageJSONForToday = getAsJSON(CPU_USAGE_DETAILS, highCpuUsageJSONForToday);
	}

	/**
	 * Reads the stored parameter only when the given object is null or empty; a missing parameter
	 * or unparsable text returns the object that was passed in.
	 */
	private JSONObject getAsJSON(String paramKey, JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.length() <= 0) {
			final String highCpuUsageJSONForTodayStr = SyMUtil.getServerParameter(paramKey);
			if (highCpuUsageJSONForTodayStr != null) {
				try {

					jsonObject = new JSONObject(highCpuUsageJSONForTodayStr);
				} catch (final JSONException e) {
					logger.log(Level.INFO, "Exception while converting string to JSON", e);
				}
			}
		}
		return jsonObject;
	}
	
	/**
	 * Saves the current peak as today's record when it lasted longer than the stored one, or
	 * lasted equally long at a higher percentage. With an empty record both stored values count as
	 * 0, so any peak with a nonzero duration is saved. A missing key raises JSONException, which
	 * also leads to a save.
	 */
	public void checkDBForPrevCPUUsage() {
		try {
			float prevJvmPeakDurationInMinutes = 0;
			float prevJvmPeakPercentage = 0;
			if (this.highCpuUsageJSONForToday.length() > 0) {
				prevJvmPeakDurationInMinutes = Float.parseFloat(this.highCpuUsageJSONForToday.get("PeakJvmDurationInMinutes").toString());
				prevJvmPeakPercentage = Float.parseFloat(this.highCpuUsageJSONForToday.get("JvmPeakPercentage").toString());
			}

			if (prevJvmPeakDurationInMinutes < this.jvmPeakDurationInMinutes) {
				writeDetailsToDB(CPU_USAGE_DETAILS, this.highCpuUsageJSONForToday);
			} else if (prevJvmPeakDurationInMinutes == this.jvmPeakDurationInMinutes && this.jvmPeakPercentage > prevJvmPeakPercentage) {
				writeDetailsToDB(CPU_USAGE_DETAILS, this.highCpuUsageJSONForToday);
			}
		} catch (final JSONException e) {
			logger.log(Level.INFO, "Caught Exception while inserting into json Object", e);
			writeDetailsToDB(CPU_USAGE_DETAILS, highCpuUsageJSONForToday);
		}
		// Only peaks lasting at least jvmPeakDurationForMETrackingInMinutes (10 by default) are
		// compared against the longest recorded one.
		if (jvmPeakDurationInMinutes >= jvmPeakDurationForMETrackingInMinutes.intValue()) {
			checkDBForPrevHighestCPUUsage();
		}

	}
	
	private void checkDBForPrevHighestCPUUsage() {
		try {
			if (this.highCpuUsageJSONForToday.has("PeakJvmDurationInMinutes")) {
				// Today's record, just refreshed above when it changed, is compared with the
				// stored longest one; if that record lacks the duration key, get throws and the
				// catch saves the current peak instead.
				if (Float.parseFloat(this.highCpuUsageJSONForToday.get("PeakJvmDurationInMinutes").toString()) > Float.parseFloat(this.highestCpuUsageJSON.get("PeakJvmDurationInMinutes").toString())) {
					writeDetailsToDB(HIGH_CPU_USAGE_DETAILS, this.highestCpuUsageJSON);
				}
			}
		} catch (final Exception e) {
			logger.log(Level.INFO, "Error while accessing server params table " + HIGH_CPU_USAGE_DETAILS + " key ", e);
			writeDetailsToDB(HIGH_CPU_USAGE_DETAILS, this.highestCpuUsageJSON);
		}
	}

	private void writeDetailsToDB(String paramKey, JSONObject jsonObject) {
		try {
			// Spaces in the start date become underscores, and the two numbers keep at most two
			// decimals with any comma turned into a dot, so 12.3456 minutes is stored as "12.35".
			// The record is saved even when a put fails.
			jsonObject.put("JvmPeakStart", new Date(this.jvmPeakStart).toString().replace(" ", "_"));
			jsonObject.put("PeakJvmDurationInMinutes", new DecimalFormat("#.##").format(jvmPeakDurationInMinutes).replace(",", "."));
			jsonObject.put("JvmPeakPercentage", new DecimalFormat("#.##").format(jvmPeakPercentage).replace(",", "."));
		} catch (final JSONException e) {
			logger.log(Level.WARNING, "Caught Exception While inserting data into Json Object : ", e);
		}
		SyMUtil.updateServerParameter(paramKey, jsonObject.toString());
		logger.log(Level.INFO, "{0} : {1}", new Object[] { paramKey, jsonObject });
	}
    
    /**
     * First takes whole-process CPU over about 100 ms; only at or above the threshold does it redo
     * the figure thread by thread.
     */
    public void calculateJvmPercentage() {
    	OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    	RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        int availableProcessors = operatingSystemMXBean.getAvailableProcessors();
        long prevUpTime = runtimeMXBean.getUptime();
        long prevProcessCpuTime = operatingSystemMXBean.getProcessCpuTime();
        if(numOfPeakCount == 0)
        {
            jvmPeakStart = System.currentTimeMillis();
        }
        try
        {
            Thread.sleep(100);
        }catch(InterruptedException e)
        {
            logger.log(Level.INFO, "Caught Exception While using Sleep : ", e);
        }
        long upTime = runtimeMXBean.getUptime();
        long processCpuTime = operatingSystemMXBean.getProcessCpuTime();
        long elapsedCpu = processCpuTime - prevProcessCpuTime;
        long elapsedTime = upTime - prevUpTime;
        //Elapsed CPU time /(elapsed real time * Nproc)
        jvmPercentage = Math.min(99F, elapsedCpu / (elapsedTime * 10000F * availableProcessors));
        try
        {
            // Failures reading the file are logged and leave the previous values; if a later key
            // fails, the keys before it have already been updated.
            readNecessaryDataFromFile();
        }catch(Exception e)
        {
            logger.log(Level.INFO, "Caught exception while reading general_properties.conf file ", e);
        }
        if(jvmPercentage >= jvmThresholdPercentage)
        {
            // The coarse figure is discarded and replaced by the sum of positive per-thread
            // percentages, capped at 100.
            jvmPercentage = 0;
            HashMap<Thread, Long> threadVsCpuStart = new HashMap<Thread, Long>();
            HashMap<Thread, Long> threadVsThreadStart = new HashMap<Thread, Long>();
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            //we want CPU occupancy of all the threads that are active at the time of JVM CPU usage exceed.
            //we calculate this by time difference so we need to store the previous time and CPU used
            this.threadVsPercentage.clear();
            // Records, for each live thread, the wall-clock nanoTime in threadVsCpuStart and the
            // thread's CPU time in threadVsThreadStart, so the second pass can take both
            // differences.
            for(Thread thread : Thread.getAllStackTraces().keySet())
            {
                if(!threadVsCpuStart.containsKey(thread)) //safety
                {
                    threadVsCpuStart.put(thread, System.nanoTime());
                    threadVsThreadStart.put(thread, threadMXBean.getThreadCpuTime(thread.getId()));
                }
            }
            try
            {
                Thread.sleep(100);
            }catch(InterruptedException e)
            {
                logger.log(Level.INFO, "Caught Exception While using Sleep Method ", e);
            }
            for(Thread thread : threadVsCpuStart.keySet())
            {
                long cpuElapsedTime = System.nanoTime() - threadVsCpuStart.get(thread);
                long currThreadElapsedTime = threadMXBean.getThreadCpuTime(thread.getId()) - threadVsThreadStart.get(thread);
                // Thread CPU nanoseconds times 100 over wall nanoseconds times processors:
                // 50,000,000 ns of CPU across a 100,000,000 ns window on 4 processors gives 12.5.
                Float threadPercentage = currThreadElapsedTime*100F / ((float) cpuElapsedTime * ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors());
                if(threadPercentage>0)
                {
                    // The set keeps at most five entries: a thread is added only while there are
                    // fewer than five or when it beats the current smallest, and the smallest is
                    // then dropped. logThreads shows at most numOfThreadsToDisplay of these five.
                    if(this.threadVsPercentage.size() < 5 || this.threadVsPercentage.last().getValue() < (float)threadPercentage) {
                        this.threadVsPercentage.add(new SimpleEntry<>(thread, threadPercentage));
                        if(this.threadVsPercentage.size()>5) {
                            ((TreeSet<SimpleEntry<Thread, Float>>) this.threadVsPercentage).pollLast();
                        }
                    }
                    jvmPercentage += threadPercentage;
                }
            }
            jvmPercentage = Math.min(jvmPercentage, 100F);
        }
    }
    
    public void logThreads() 
    {
        // Relies on calculateJvmPercentage having just run; the threshold is the one it last read
        // from the file.
        if(jvmPercentage >= jvmThresholdPercentage)
        {
            // The first high reading starts a new peak and clears the old peak percentage; later
            // ones only refresh its length in minutes.
            if(numOfPeakCount == 0)
            {
            	jvmPeakStart = System.currentTimeMillis();
            	jvmPeakPercentage = 0;
            }
            else 
            {
            	jvmPeakDurationInMinutes = ((float)(System.currentTimeMillis() - jvmPeakStart)) / 60000;
            }
            // Checked before the increment, so the wait starts from the third consecutive high
            // reading: with the default of 5 minutes, waitTill becomes now plus 300,000 ms, and
            // each further high reading pushes it out again.
            if(numOfPeakCount>=2) 
            {
            		waitTill = System.currentTimeMillis() + executionIntervalDuringPeakInMinutes*60000;
            }
            numOfPeakCount++;
            logger.warning("Java CPU % : " + new DecimalFormat("#.##").format(jvmPercentage));
            int countOfThreadsToDisplay = 1;
            for (SimpleEntry<Thread, Float> entry : threadVsPercentage) {
            	Thread thread = entry.getKey();
                logger.info("Thread : " + thread.getName());
                logger.info("Thread Percentage : " + entry.getValue());
                logger.info("Thread ID : " + thread.getId());
                StackTraceElement[] stackTraceElements = thread.getStackTrace();
                for(StackTraceElement stackTraceElement : stackTraceElements)
                {
                    logger.info(stackTraceElement.toString());
                }
                // Stops after numOfThreadsToDisplay entries, so a setting of 0 or 1 still shows
                // one thread.
                if(countOfThreadsToDisplay >= numOfThreadsToDisplay) {
                	break;
                }
                countOfThreadsToDisplay++;
            }
        }else {        	
        	if(jvmPercentage > 0) {
        		logger.info("Java CPU % : " + new DecimalFormat("#.##").format(jvmPercentage));        		
        	}
        	// A reading below the threshold ends any peak: the counters, duration and wait are
        	// cleared, and the peak percentage restarts from this reading.
        	jvmPeakPercentage = jvmPercentage;
        	numOfPeakCount = 0;
        	jvmPeakDurationInMinutes = 0;
        	waitTill = 0;
        }
        if(jvmPercentage > jvmPeakPercentage){
        	jvmPeakPercentage = jvmPercentage;
        }
    }
    
    /**
     * With waitTill at 0 this is always true; otherwise sampling should resume only once the time
     * stored by logThreads has passed.
     */
    boolean checkForExecution() {
        return waitTill <= System.currentTimeMillis();
    }
    
    /**
     * Returns copyObject unless it is null, in which case targetObject is kept.
     */
    private Object copyIfNotNull(Object targetObject, Object copyObject) {
    	if(copyObject != null) {
    		return copyObject;
    	}
    	return targetObject;
    }    
    
    // reads the thresholds from the conf file on every calculation
    private void readNecessaryDataFromFile() throws Exception {
    	final String CONF_FILE_NAME = "..\\conf\\general_properties.conf";
        Properties properties = FileAccessUtil.readProperties(CONF_FILE_NAME);
        // The parsed values are never null, so each one replaces its field; a missing key throws
        // from the parse before its field is assigned.
        jvmThresholdPercentage = (Float) copyIfNotNull(jvmThresholdPercentage, Float.parseFloat(properties.getProperty("jvm_peak_percentage")));
        numOfThreadsToDisplay = (Integer) copyIfNotNull(numOfThreadsToDisplay , Integer.parseInt(properties.getProperty("num_of_threads_to_display")));
        executionIntervalDuringPeakInMinutes = (Integer) copyIfNotNull(executionIntervalDuringPeakInMinutes, Integer.parseInt(properties.getProperty("execution_interval_during_peak_in_minutes")));
        jvmPeakDurationForMETrackingInMinutes = (Integer) copyIfNotNull(executionIntervalDuringPeakInMinutes, Integer.parseInt(properties.getProperty("jvm_peak_duration_for_me_tracking_in_minutes")));
    }
}
