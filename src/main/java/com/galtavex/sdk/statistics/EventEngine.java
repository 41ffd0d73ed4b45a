/*
 * Buffers analytics events in the local event table and uploads them in batches. Count events are
 * posted to one HandlerThread, which inserts each row and then decides whether to upload. An
 * upload reads up to 50 of the oldest rows, wraps them in an EventBatch and enqueues one
 * MainApi.statistics request; on success the uploaded id range is deleted on a cached thread pool.
 * The uploading flag, guarded by lock, keeps uploads from overlapping and makes the handler thread
 * pause while one is in flight. init must run before any count event is saved, because only init
 * creates the handler.
 */
package com.galtavex.sdk.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventEngine {

    /**
     * Never reassigned, so the engine's own log calls are always made.
     */
    private boolean debugEnabled = true;
    private static final String TAG = EventEngine.class.getSimpleName();
    private HandlerThread handlerThread;
    /**
     * Null until init runs; saveCountEvent posts through it.
     */
    private Handler handler;
    private static EventEngine instance;

    /**
     * Monitor for uploading and the save counter; the handler thread waits on it, and each upload
     * callback calls notifyAll on it when the upload ends.
     */
    private final Object lock = new Object();
    private boolean uploading = false;

    //上次上传后保存的事件数 / 最后一次保存事件的时间
    private int savedSinceUpload = 0;
    /**
     * elapsedRealtime of the previous saved count event, reset to 0 when an upload starts.
     */
    private long lastSaveTime;

    /**
     * Runs the delete that follows a successful upload.
     */
    private ExecutorService executor;


    private EventEngine() {

        handlerThread = new HandlerThread("EventEngine");
        executor = Executors.newCachedThreadPool();

    }

    /**
     * Synchronized so concurrent first calls still build only one instance.
     */
    public static synchronized EventEngine getInstance() {
        if (instance == null) {
            instance = new EventEngine();
        }
        return instance;
    }

    /**
     * User fields are set only for a logged-in user; device fields are always set.
     */
    private static void fillCommonInfo(ReportBase e) {
        if (DataStore.isLoggedIn()) {
            UserInfo userInfo = DataStore.getUser();
            e.setUserId(userInfo.getId());
            e.setSdkGameRoleId(userInfo.getCurrentSubAccountId());
        }

        e.setSystemVersion(AppUtils.getSdkLevel());
        e.setPhoneBrand(AppUtils.getBrand());
        e.setPhoneModel(AppUtils.getModel());


    }


    /**
     * Runs on the handler thread; when the table is empty, batch stays null and no request is
     * sent.
     */
    private void uploadEvents() {
        ArrayList<ErrorEvent> errorEvents = new ArrayList<>();
        ArrayList<CountEvent> countEvents = new ArrayList<>();
        List<EventDao.EventRecord> recordList = EventDao.queryEvents();
        EventBatch batch = recordList.size() > 0 ? new EventBatch() : null;
        //read from database
        for (EventDao.EventRecord eventRecord : recordList) {
            // Type 1 becomes a CountEvent; any other type, including 2 from saveCrashEvent,
            // becomes an ErrorEvent.
            if (eventRecord.eventType == 1) {
                CountEvent e = new CountEvent(eventRecord.eventId, eventRecord.label, eventRecord.startTime, eventRecord.duration);
                fillCommonInfo(e);
                countEvents.add(e);

            } else {
                ErrorEvent e = new ErrorEvent(eventRecord.startTime, eventRecord.stackTrace);
                fillCommonInfo(e);
                errorEvents.add(e);
            }
        }
        if (batch != null) {
            batch.setErrorEvents(errorEvents);
            batch.setCountEvents(countEvents);
            // Records come sorted by ascending _id, so the first and last give the lowest and
            // highest ids, for example rows 7 to 56 give the range 7 to 56. Rows inserted later
            // get higher autoincrement ids, so deleting this range removes only uploaded rows.
            int startId = recordList.get(0).id;
            int endId = recordList.get(recordList.size() - 1).id;
            batch.setStartId(startId);
            batch.setEndId(endId);
        }


        if (batch != null) {
            if (debugEnabled) {
                Logger.log(TAG, "upload event size|"
                        + (batch.getCountEvents().size() + batch.getErrorEvents().size())
                        + "|startId|" + batch.getStartId() + "|endId|" + batch.getEndId());
            }

            // The request is asynchronous; each callback below ends by clearing uploading and
            // waking waiters, except onStart, which sets it.
            ServiceProxyFactory.getInstance().createService(MainApi.class).statistics(batch).enqueue(new BaseCallback<Object>() {
                @Override
                protected void onSuccess(Object obj) {
                    if (debugEnabled) {
                        Logger.log(TAG, "upload success " + Thread.currentThread().getName());
                    }
                    // uploading is cleared only after the delete, so an upload cannot start while
                    // the sent rows are still in the table and read them again, which would send
                    // them twice.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            EventDao.deleteEvents(batch.getStartId(), batch.getEndId());
                            if (debugEnabled) {
                                Logger.log(TAG, "delete event from db");
                            }

                            // Debug-only re-query that logs how many rows remain.
                            if (Logger.isDebugEnabled()) {
                                List<EventDao.EventRecord> remaining = EventDao.queryEvents();
                                if (debugEnabled) {
                                    Logger.log(TAG, "debug checkout db size == " + remaining.size());
                                }
                            }
                            synchronized (lock) {
                                uploading = false;
                                lock.notifyAll();
                            }
                        }
                    });


                }

                @Override
                protected void onError(CommonResponse<Object> response) {
                    super.onError(response);
                    if (debugEnabled) {
                        Logger.log(TAG, "upload onError " + Thread.currentThread().getName());
                    }
                    // On error or failure the rows stay in the table and are read again by the
                    // next upload.
                    synchronized (lock) {
                        uploading = false;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFailure(KwRequestException exception) {
                    super.onFailure(exception);
                    if (debugEnabled) {
                        Logger.log(TAG, "upload onFailure " + Thread.currentThread().getName());
                    }
                    synchronized (lock) {
                        uploading = false;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Restarts the save counter and save time from this upload, so the next
                    // trigger counts only later saves.
                    lastSaveTime = 0;
                    savedSinceUpload = 0;
                    synchronized (lock) {
                        uploading = true;
                    }
                    if (debugEnabled) {
                        Logger.log(TAG, "upload start " + Thread.currentThread().getName());
                    }
                }
            });

        }

    }

    /**
     * 保存count event进数据库
     *
     * @param eventId 事件id
     */
    final void saveCountEvent(String eventId, String label) {
        // Stamps the current time as the start, with duration 0; handler must already exist, so
        // init has to run first.
        CountEvent ev = new CountEvent(eventId, label);
        fillCommonInfo(ev);
        handler.obtainMessage(0, ev).sendToTarget();


    }

    /**
     * 保存count event进数据库
     *
     * @param eventId   事件id
     * @param startTime 事件的开始时间戳
     * @param duration  事件持续时间
     */
    final void saveCountEvent(String eventId, String label, long startTime, long duration) {
        CountEvent ev = new CountEvent(eventId, label, startTime, duration);
        fillCommonInfo(ev);
        handler.obtainMessage(0, ev).sendToTarget();

    }


    /**
     * 保存crash error至数据库
     *
     * @param e 异常
     */
    final void saveCrashEvent(Throwable e) {
        // Writes synchronously on the calling thread instead of posting to the handler, so the row
        // is stored before CrashHandler forwards the exception or exits.
        ErrorEvent errorEvent = new ErrorEvent(e);
        fillCommonInfo(errorEvent);
        if (debugEnabled) {
            Logger.log(TAG, "before crash error : " + e.getMessage());
        }
        // Type 2 marks a crash row, with duration 0 and no event id or label.
        EventDao.insertEvent(2, errorEvent.getStartTime(), 0,
                null, null, errorEvent.getStackTrace(),
                DataStore.isLoggedIn() ? DataStore.getUser() : null);
        if (debugEnabled) {
            Logger.log(TAG, "save crash event into db");

        }

    }


    /**
     * Runs once per live thread: when the handler thread is already alive, later calls do nothing.
     */
    public void init() {
        if (!handlerThread.isAlive()) {
            if (debugEnabled) {
                Logger.log(TAG, "init mHandlerThread");
            }
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    //上传进行中时等待其结束，最多10秒
                    synchronized (lock) {
                        if (uploading) {
                            try {
                                if (debugEnabled) {
                                    Logger.log(TAG, "handleMessage() start wait");
                                }
                                lock.wait(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // what 0 saves a count event; what 2 is the upload queued at startup.
                    switch (msg.what) {
                        case 0:
                            CountEvent ev = (CountEvent) msg.obj;
                            EventDao.insertEvent(1, ev.getStartTime(), ev.getDuration(),
                                    ev.getEventId(), ev.getLabel(), null,
                                    DataStore.isLoggedIn() ? DataStore.getUser() : null);

                            synchronized (lock) {
                                savedSinceUpload++;
                                // Uploads on the third save since the counter was reset, or when
                                // more than 10000 ms have passed since the previous save. Example:
                                // with the counter at 2, the next save makes it 3 and uploads even
                                // one second after the last save; with the counter at 1, a save 12
                                // s after the previous one also uploads.
                                if (!uploading && (savedSinceUpload > 2 || SystemClock.elapsedRealtime() - lastSaveTime > 1000 * 10)) {
                                    uploadEvents();
                                }
                                // Updated after the check, so the gap tested above is measured
                                // from the previous save.
                                lastSaveTime = SystemClock.elapsedRealtime();
                            }
                            if (debugEnabled) {
                                Logger.log(TAG, "save count event into db id|" + ev.getEventId() + "|label|" + ev.getLabel() + "|start_time|" + ev.getStartTime());
                            }


                            break;
                        case 2:
                            uploadEvents();
                            if (debugEnabled) {
                                Logger.log(TAG, "init upload");
                            }
                            break;
                    }


                }
            };
            // Uploads rows left in the table from earlier runs, including crash rows saved before
            // a process exit.
            handler.sendEmptyMessage(2);

        }


    }


}
