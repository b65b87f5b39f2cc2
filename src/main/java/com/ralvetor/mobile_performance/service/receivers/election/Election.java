package com.ralvetor.mobile_performance.service.receivers.election;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.ralvetor.mobile_performance.service.IQContext;
import com.ralvetor.mobile_performance.service.filestore.ElectionStore;
import com.ralvetor.mobile_performance.service.receivers.DeviceInfo;
import com.ralvetor.mobile_performance.service.support.ShutdownReceiver;
import com.ralvetor.mobile_performance.service.variantHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Election class. Also known as a bully. This class is responsible for starting the one instance of the services
 * that will collect data.
 * Each instance running in the system exchanges bully tokens by broadcast. When one starts
 * an election it declares itself a winner after 5 seconds unless another token beats it.
 * If it loses, it cancels its victory and shuts its service down. Invalid or uninstall
 * intents make it drop out and reschedule an election in 5 seconds.
 *
 * The object is a broadcast receiver, and also handles its own internal alarm for timing.
 *
 * Techniques
 * Elections shortly after a loss are suppressed.
 * Only one election is worked on at a time.
 * Incoming intents are processed in order on a single thread.
 */
public class Election extends  BroadcastReceiver{

    private static final boolean DEBUG_LOG = false;

    private static final String AUTH_EXTRA = "AUTH";
    private static final String ELECTION_INTENT_ACTION = "com.ralvetor.mobile_performance.ELECTION";

    /* Intent extras */
    private static final String TOKEN_EXTRA = "TOKEN";

    /* Intent extras */
    private static final String VICTORY_EXTRA = ELECTION_INTENT_ACTION + ".VICTORY";

    /* Intent extras */
    private static final String RESCHEDULE_EXTRA = ELECTION_INTENT_ACTION + ".RESCHEDULE";

    /* Our own token */
    private static volatile BullyToken myToken = null;
    private static final Object TOKENLOCK = new Object();

	/* Intent to use when invoking IQService */
    private static final String mIQServiceClassName = ".service.IQService";
    private static volatile Intent mIQServiceIntent = null;
    private static final Object SERVICEINTENTLOCK = new Object ();

    private static final Object ELECTIONLOCK = new Object ();

    private static final Object WAKELOCKLOCK = new Object ();
    private static final String LOCKNAME = "electionLock";
    private static volatile PowerManager.WakeLock mWakeLock = null;

    private static final Object ALARMMETHODLOCK = new Object ();
    private static volatile Method _alarmSet = null;

    private static final String LOG_TAG  = "IQAgent";

    private static volatile boolean lostTheElection = true;

    /* Remember the (wrapped) application context for all time */
    private static volatile Context mContext = null;
    private static final Object CONTEXTSETLOCK = new Object ();

    private static LinkedBlockingQueue<Intent> sIntentQueue = new LinkedBlockingQueue<>();

    /* The last time we lost an election, in ms. Used to suppress
     * new elections in startElection () right after a loss.
     */
    private static volatile long sLastLoss = 0;
    private static final Object LOSSLOCK = new Object ();
    private static final long RECENTLOSSRANGE = 500;	/* in ms */

    /**
     * Delay before a victory or reschedule alarm fires, in ms.
     */
    public static final long ELECTION_TIMEOUT = 5000;

    /**
     * Single thread that processes the queued election intents in order.
     */
    private static Thread sIntentThread = new Thread () {
        @Override public void run ()
        {
            try {
                while (true) {
                    Election.processElection (sIntentQueue.take());
                }
            }
            catch (InterruptedException e) {
                /* Interrupted, stop processing. */
            }
        }
    };

    /**
     * Get our bully token, built lazily from the stored last run time.
     */
    private static BullyToken getBullyToken (Context c)

    {
        if (myToken == null) {
            synchronized (TOKENLOCK) {
                /* Double check lock */
                if (myToken == null) {
                    /* Bootstrap off what we know */
                    long lastRun = 0;
                    ElectionStore es = new ElectionStore (c);
                    es.readData();
                    try {
                        String lastRunString = es.getValue("LastRun");
                        lastRun = Long.parseLong (lastRunString);
                    } catch (NumberFormatException e) {
                        // Missing or bad stored value, we will just use 0.
                    }
                    int uid = android.os.Process.myUid();
                    String name = c.getPackageName();
                    myToken = new BullyToken (lastRun, uid, name);
                }
            }
        }

        return myToken;
    }

    /**
     * Replace the intent's extras with our current token.
     */
    private static void attachCurrentToken(Intent i, Context c)
    {
        BullyToken b = getBullyToken (c);
        b.updateCredentials ();
        i.replaceExtras (b.toBundle ());
    }

    /**
     * Election broadcast carrying our token.
     */
    private static Intent getElectionIntent(Context c)
    {
        Intent i = new Intent(ELECTION_INTENT_ACTION);
        attachCurrentToken(i, c);
        return i;
    }

    private static Intent getVictoryIntent(Context c)
    {
        Intent i = getElectionIntent (c);
        /* Only to us, when it goes it goes */
        i.setPackage (c.getPackageName ());
        i.putExtra (VICTORY_EXTRA, VICTORY_EXTRA);
        return i;
    }

    private static Intent getRescheduleIntent (Context c)
    {
        Intent i = getElectionIntent (c);
        /* Only to us, when it goes it goes */
        i.setPackage (c.getPackageName ());
        i.putExtra (RESCHEDULE_EXTRA, RESCHEDULE_EXTRA);
        return i;
    }

    private static Intent getServiceIntent (Context c)
    {
        if (mIQServiceIntent == null) {
            synchronized (SERVICEINTENTLOCK) {
                /* Double check locking */
                if (mIQServiceIntent == null) {
                    String servicePackage = "";
                    if (variantHelper.isEmbedded()) {
                        servicePackage = "android";
                    } else {
                        servicePackage = c.getPackageName();
                    }
                    String serviceClassName = variantHelper.getCIQPackageName() + mIQServiceClassName;
                    mIQServiceIntent = new Intent();
                    mIQServiceIntent.setClassName(servicePackage, serviceClassName);
                }
            }
        }

        return mIQServiceIntent;
    }

    /**
     * The election has been won. Go to work.
     */
    private static void electionWon (Context c)
    {
        /* There is a small book-keeping to do then start */
        Long now = System.currentTimeMillis ();
        getBullyToken (c);
        synchronized (TOKENLOCK) {
            myToken.updateRunTime (now);
        }
        ElectionStore es = new ElectionStore (c);
        es.readData ();
        String milliString = Long.toString (now);
        es.setKeyValue ("LastRun", milliString);
        es.flush ();

        /* And start the service */
        c.startService (getServiceIntent (c));

        /* Victory. Take this out of action. */
        releaseElectionLock (c);
    }

    private static void startElectionWork()
    {
        /* Do only one election at a time. */
        synchronized (ELECTIONLOCK) {
            getBullyToken(mContext);
            synchronized (TOKENLOCK) {
                if (DeviceInfo.shouldRun (mContext)) {
                    /* We can win, start the victory timer. */
                    setVictoryTimer(mContext);
                } else {
                    /* This is the only time loser is ever set. */
                    myToken.setLoser(true);
                }
                /* Announce our token */
                Intent electionStart = getElectionIntent(mContext);
                mContext.sendBroadcast(electionStart);
                /* Back to "ready to run" after electionStart goes out. */
                myToken.setLoser(false);

            }
        }
    }

    /**
     * Setup rescheduling for the next run of the election.
     * Takes the election lock to make sure it is not forgotten until it happens.
     */
    private static void scheduleElection(Context context)
    {
        /* Drop out of this particular election */
        cancelVictory(context);

        if (DeviceInfo.shouldRun (mContext)) {
            /* We are going to the polls */
            setElectionLock (context);

            /* Then, no longer "lost" as a flag  */
            lostTheElection = false;

            /* Set our re-schedule alarm. */
            PendingIntent schedulePend = PendingIntent.getBroadcast(
                                                 context, 0, getRescheduleIntent(context),
                                                 PendingIntent.FLAG_CANCEL_CURRENT);

            /* Get back in the race in about 5 seconds */
            setAlarm (context, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ELECTION_TIMEOUT, schedulePend);
        }
    }

    public static void startElection (final Context c)
    {
        setMContext (c.getApplicationContext());
        variantHelper.variantHelperInit(mContext);

        if(variantHelper.disablePaxos())
        {
            // Elections disabled, just run the service.
            electionWon(mContext);
        }

        else
        {

            synchronized (LOSSLOCK) {
                long now = System.currentTimeMillis();
                long lossDelta = now - sLastLoss;

                /* Lost an election too recently? */
                if (lossDelta <= RECENTLOSSRANGE) {
                    return;
                }

                /* A short thread to do the work and return immediately */
                new Thread() {
                    @Override
                    public void run() {
                        startElectionWork();
                    }
                }.start();
            }
        }
    }

    private static void setElectionLock (Context context)
    {
        synchronized (WAKELOCKLOCK) {
            PowerManager pm = (PowerManager) context.getSystemService (Context.POWER_SERVICE);

            if (mWakeLock == null) {
                /* Just lock the CPU. */
                mWakeLock = pm.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK, LOCKNAME);
                /* We are not counted, just need to lock up so we can get to work */
                mWakeLock.setReferenceCounted (false);
            }

            mWakeLock.acquire ();
        }
    }

    private static void releaseElectionLock (Context context)
    {
        synchronized (WAKELOCKLOCK) {
            if (mWakeLock != null) {
                /* Anything to do? */
                if (mWakeLock.isHeld ()) {
                    mWakeLock.release ();
                }
            }
        }
    }

    /**
     * Looks up AlarmManager.setExact on KitKat and later,
     * AlarmManager.set before that.
     */
    private static void initializeAlarmMethod()
    {
        if (_alarmSet == null) {
            synchronized (ALARMMETHODLOCK) {
                /* Double check locking */
                if (_alarmSet == null) {
                    Class[] args = {int.class, long.class, PendingIntent.class};

                    try {

                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            _alarmSet = AlarmManager.class.getDeclaredMethod("set", args);

                        } else {
                            _alarmSet = AlarmManager.class.getDeclaredMethod("setExact", args);
                        }
                    } catch (NoSuchMethodException e) {
                        Log.e(LOG_TAG, "Could not find AlarmManager.set or AlarmManager.seExact");
                    }
                }
            }
        }
    }

    /* Sets an alarm through the reflected set/setExact method. */
    private static void setAlarm(Context context, int type, long time, PendingIntent i)
    {
        initializeAlarmMethod();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            _alarmSet.invoke (am, type, time, i);
        } catch (IllegalAccessException e) {
            Log.d (LOG_TAG, "Unable to set alarm, no access");
        } catch (InvocationTargetException e) {
            Log.d (LOG_TAG, "Unable to set alarm, invocation fail");
        }
    }

    private static void setVictoryTimer(Context context)
    {
        setElectionLock (context);

        /* Then, no longer "lost" as a flag */
        lostTheElection = false;

        PendingIntent victoryPend = PendingIntent.getBroadcast(context, 0, getVictoryIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        setAlarm (context, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ELECTION_TIMEOUT, victoryPend);
    }

    private static void cancelVictory(Context context)
    {
        /* Lock out any waiting victory timers */
        lostTheElection = true;

        AlarmManager am = (AlarmManager) context.getSystemService (Context.ALARM_SERVICE);
        PendingIntent victoryPend = PendingIntent.getBroadcast (context, 0, getVictoryIntent (context), PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel (victoryPend);

        releaseElectionLock (context);
    }

    /**
     * Return if this is our victory intent
     *
     * Return false unless this is a victory message that we haven't
     * invalidated by losing to somebody.  If lostTheElection is set,
     * then nothing can win until we look again.
     */
    private static boolean checkVictory (Intent i)
    {
        boolean result = false;

        /* Only if we haven't lost this election */
        if (lostTheElection == false) {
            /* Check the intent */
            if (i != null) {
                 String extra = i.getStringExtra (VICTORY_EXTRA);

                 if ((extra != null) && VICTORY_EXTRA.equals (extra)) {
                     result = true;
                }
            }
        }

        return result;
    }

    /**
     * Return if this is our reschedule intent
     */
    private static boolean checkReschedule (Intent i)
    {
        boolean result = false;

        if (i != null) {
            String extra = i.getStringExtra (RESCHEDULE_EXTRA);
            if ((extra != null) && RESCHEDULE_EXTRA.equals (extra)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Turn an uninstall intent into a new election.
     *
     * @param i the incoming intent
     * @return true if this was an uninstall intent
     */
    private static boolean handleUninstallIntent (Intent i)
    {
        boolean result = false;
        String a = i.getAction();

        if (Intent.ACTION_PACKAGE_REMOVED.equals (a)) {
            startElection (mContext);
            result = true;
        }

        return result;
    }

    /**
     * Handle any incoming broadcast intent
     * The handler is single-threaded
     * @param intent The broadcast intent
     */
    public static void processElection (Intent intent)
    {
        /* Extract the token from the broadcast */
        BullyToken aToken = new BullyToken (intent.getExtras ());

        /* Who am I? */
        BullyToken ourToken = getBullyToken(mContext);

        /* Uninstall or invalid token */
        if (handleUninstallIntent (intent) || aToken.validate() == false) {
            /* Drop out of this election, */
            cancelVictory (mContext);

            /* setup a reschedule */
            scheduleElection(mContext);
            return;
        }

        /* It's got a valid token, is this somebody better? */
        if (aToken.beats (ourToken)) {
            /* Drop out of this election and cancel any victory */
            cancelVictory(mContext);
            /* Take notice at what time the loss happened */
            synchronized (LOSSLOCK) {
                sLastLoss = System.currentTimeMillis();
            }

            /* We are out, make sure IQService shuts down */
            Intent shutdownIntent = ShutdownReceiver.getShutdownIntent(mContext);
            mContext.sendBroadcast(shutdownIntent);

        } else {	/* Our token still rules the day */
            /* Was this is a 'victory' intent? */
            if (checkVictory (intent)) {
                /* We have won, fire up the work */
                electionWon (mContext);
            } else {
                /* Our own ballot is better than the incoming one */
                if (ourToken.beats (aToken)) {
                    if (DeviceInfo.shouldRun(mContext)) {
                        startElection(mContext);
                    }

                } else if (checkReschedule (intent)) {
                    if (DeviceInfo.shouldRun(mContext)) {
                        startElection (mContext);
                    }
                }
            }
        }
    }

    /**
     * Set the mContext object. The first time this call completes, it
     * also runs the queue management thread.
     */
    private static void setMContext (Context c)
    {
        synchronized (CONTEXTSETLOCK) {
            /* Was the member unset? */
            if (mContext == null) {
                /* Then once we set it, kick off the thread run */
                sIntentThread.start ();
            }

            /* Wrap the context */
            mContext = IQContext.getContextWrapper(c);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        setMContext (context.getApplicationContext ());

        try {
            /* Queue this up */
            Election.sIntentQueue.put(intent);
        } catch (InterruptedException e) {
            /* Can't happen on an unbounded queue */
        }
    }
}
