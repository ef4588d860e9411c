/*
 * Drives the map download screen by merging installed map directories and the server's map list
 * into one list of rows, queueing rows for download and reporting each change to MapManagerEvent
 * listeners. getInstance builds one shared instance that loads local rows, restores maps recorded
 * as downloading, then requests the server list. Each row's flags (local, waiting, downloading,
 * unzipping, error) decide which filtered view shows it. Download and unzip callbacks match rows
 * by download id, move them between these states and call run. run starts the next waiting row
 * only when no row is downloading or unzipping.
 */
package eu.nortetor.map.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.library.StorageHelper;
import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Map;
import eu.nortetor.eventbus.EventNetworkStateChanged;
import eu.nortetor.map.MapUtility;
import eu.nortetor.poi.DownloadManagerRequest;
import eu.nortetor.poi.FileDownloadManager;
import eu.nortetor.poi.IDownloadFailed;
import eu.nortetor.poi.IDownloadProgress;
import eu.nortetor.poi.IDownloadSuccess;
import eu.nortetor.rest.request.MapDownloadServerRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MapDownloaderManager implements TransBaseRequest.TransListener<Map>, IDownloadSuccess, IDownloadFailed, IDownloadProgress, IOnUnzipMapStart, IOnUnzipMapSuccess, IOnUnzipMapError
{
    private final String TAG = "DownloadingMapManger";
    /**
     * log() writes only when this is 1, so at 0 every log call is silent.
     */
    private int ENABLE_LOG = 0;
    /**
     * Shared instance, created lazily by getInstance and cleared by destroyManager.
     */
    private static MapDownloaderManager downloaderManager = null;
    Context mContext = null;
    /**
     * Filled by the first response that carries maps; while it stays empty, onResponse will build
     * server rows.
     */
    private List<Map> dataFromServer = new ArrayList<>();
    /**
     * Maps recorded as downloading, as returned by MapDownloader; its size feeds
     * getDataCurrnetDownloadingCnt.
     */
    private List<Map> dataCurrnetDownloading = new ArrayList<>();
    /**
     * Installed map directories; null until getDataFromLocal runs or when MapUtility returns null,
     * and test() treats null as no match.
     */
    private File [] dataFromLocal = null;
    /**
     * All rows: local ones first, then server rows in response order. Every flag query, count and
     * callback scans this list.
     */
    private List<MapListItem> data = new ArrayList<>();
    /**
     * Scratch list reused by the filtered getters, so a result a caller still holds is replaced by
     * the next getter call.
     */
    private List<MapListItem> dataTmp = new ArrayList<>();
    MapDownloader mapDownloader = null;
    /**
     * Only set by pause and read by isPaused.
     */
    private boolean mPause = false;
    /**
     * Assumed connected until a network event says otherwise.
     */
    private boolean mIsConnected = true;
    /**
     * True while a server list fetch is owed; cleared when a connected event triggers a fetch and
     * set again when the request fails.
     */
    public boolean needConnection = true;

    /**
     * Registers with the EventBus at once, so network events can reach the instance before
     * getInstance finishes loading; destroyManager undoes this.
     */
    public MapDownloaderManager(Context context)
    {
        EventBus.getDefault().register(this);
        mContext = context;
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * instance and ignore it, and resume replaces it.
     */
    public static MapDownloaderManager getInstance(Context context)
    {
        if(downloaderManager == null)
        {
            downloaderManager = new MapDownloaderManager(context);

            // Local rows load first so that dataFromLocal is set when onResponse uses test() to
            // skip installed maps; getDataCurrnetDownloading also creates the MapDownloader that
            // getDataDownloading and pause need.
            downloaderManager.getDataFromLocal();
            downloaderManager.getDataCurrnetDownloading();
            downloaderManager.getDataFromServer();

        }
        return downloaderManager;
    }

    @Subscribe
    public void onEventNetworkStateChanged(EventNetworkStateChanged event)
    {
        mIsConnected = event.connected;
        log("IsConnected: " + mIsConnected);

        // needConnection starts true, so the first connected event after startup sends one more
        // list request; onResponse adds no rows from it if an earlier response already filled
        // dataFromServer.
        if(mIsConnected && needConnection)
        {
            // Cleared before the request so that repeated connected events don't resend it;
            // onErrorResponse sets it again.
            needConnection  = false;
            getDataFromServer();
        }
    }

    public void getDataFromServer()
    {
        MapDownloadServerRequest downloadServerRequest = new MapDownloadServerRequest();
        // The result comes back through onResponse or onErrorResponse on this listener.
        downloadServerRequest.sendMapDownloadListRequest(null, this);

    }

    public void getDataCurrnetDownloading()
    {
        // Each call builds a new MapDownloader, which registers with the database map events
        // again.
        mapDownloader = new MapDownloader();
        dataCurrnetDownloading = mapDownloader.getDownloadingMaps();
        log("CurrnetDownloading: " + dataCurrnetDownloading.size());
    }

    /**
     * Adds one local, idle row per installed directory; adds nothing when MapUtility reports null.
     */
    public void getDataFromLocal()
    {
        dataFromLocal = MapUtility.getInstalledMaps();

        MapListItem item;

        if(dataFromLocal != null)
        {
            log("dataFromLocal.length: " + dataFromLocal.length);

            for(int i  = 0; i < dataFromLocal.length; i++)
            {
                float sizeM = StorageHelper.dirSize(dataFromLocal[i]);
                // Divides the size by 1024 twice and rounds to one decimal: 1300000 gives 1.2398,
                // times 10 is 12.398, which rounds to 12, then 1.2.
                sizeM =Math.round(sizeM / 1024 / 1024 * 10);
                sizeM = sizeM / 10;

                // The row name is the directory name with ".ghz" appended.
                item = new MapListItem(dataFromLocal[i].getName() + ".ghz", sizeM);
                item.isLocal(true);
                item.isDownloading(false);
                item.setUnzipping(false);
                item.reset();

                data.add(item);
            }

            //*********************************** TEST *************************************************
            log("mapy lokalne:");
            // Repeats the size calculation only to log each installed map.
            for(int i  = 0; i < dataFromLocal.length; i++)
            {
                float sizeM = StorageHelper.dirSize(dataFromLocal[i]);
                sizeM =Math.round(sizeM / 1024 / 1024 * 10);
                sizeM = sizeM / 10;

                log("   " + dataFromLocal[i].getName() + ".ghz  size: " + sizeM);
            }
        }

    }

    /**
     * The returned list is the shared dataTmp, so the next list call overwrites it.
     */
    public List<MapListItem> getDataOthers()
    {
        dataTmp.clear();

        MapListItem item;

        for(int i = 0; i < data.size(); i++)
        {
            item = data.get(i);

            // Keeps rows offered for download: not installed, queued, downloading or unzipping;
            // rows flagged with an error still qualify.
            if((item.isLocal() == false) && (item.isDownloading() == false) && (item.isWaiting() == false) && (item.isUnzipping() == false))
            {
                dataTmp.add(item);
            }
        }

        // The Comparator<Map> sorts MapListItem rows, so MapListItem is a Map subtype; rows are
        // ordered by short name ignoring case, so "alpha" comes before "Beta".
        Collections.sort(dataTmp, new Comparator<Map>() {
            @Override
            public int compare(Map lhs, Map rhs) {

                return lhs.getShortName().toLowerCase().compareTo(rhs.getShortName().toLowerCase());
            }
        });


        return dataTmp;
    }

    /**
     * Returns the installed rows in list order through the shared dataTmp.
     */
    public List<MapListItem> getDataLocal()
    {
        dataTmp.clear();

        MapListItem item;

        for(int i = 0; i < data.size(); i++)
        {
            item = data.get(i);

            if(item.isLocal() == true)
            {
                dataTmp.add(item);
            }
        }
        return dataTmp;
    }

    /**
     * Reconciles rows with the maps stored as downloading, attaching this manager to each of those
     * downloads. It then returns every downloading, waiting or unzipping row, highest priority
     * first.
     */
    public List<MapListItem> getDataDownloading()
    {
        // Reread on each call, so maps added or removed since the last call are reflected.
        dataCurrnetDownloading = mapDownloader.getDownloadingMaps();

        for(int i = 0; i < data.size(); i++)
        {
            for(int k = 0; k < dataCurrnetDownloading.size(); k++)
            {
                // Every row whose short name equals the stored map's short name is marked.
                if(data.get(i).getShortName().equals(dataCurrnetDownloading.get(k).getShortName()))
                {
                    data.get(i).isDownloading(true);
                    data.get(i).isWaiting(false);
                    data.get(i).setDownloadId(dataCurrnetDownloading.get(k).getDownloadId());

                    // Reuses the request FileDownloadManager already holds for the stored id,
                    // subscribing this manager to its progress, result and unzip callbacks and
                    // turning its progress events back on.
                    DownloadManagerRequest.MapZipRequest mapZip = (DownloadManagerRequest.MapZipRequest)FileDownloadManager.getInstance().getRequestById(dataCurrnetDownloading.get(k).getDownloadId());

                    if(mapZip != null)
                    {
                        mapZip.addOnDownloadProgress(this);
                        mapZip.addOnDownloadSuccess(this);
                        mapZip.addOnDownloadFailed(this);
                        mapZip.manageUnzipEvents().addUnzipStartListener(this);
                        mapZip.manageUnzipEvents().addUnzipSuccessListener(this);
                        mapZip.manageUnzipEvents().addUnzipErrorListener(this);

                        FileDownloadManager.getInstance().registerProgressEvent(dataCurrnetDownloading.get(k).getDownloadId());
                    }
                    else
                    {
                        // No request is held for that id, so a new map request for the row is
                        // registered under the stored id, and progress for it reaches this manager
                        // again.
                        DownloadManagerRequest.MapZipRequest mapZipReq = DownloadManagerRequest.newMapRequest(mContext, this, this.data.get(i));
                        FileDownloadManager.getInstance().addByDownloadId(mapZipReq, dataCurrnetDownloading.get(k).getDownloadId());
                        FileDownloadManager.getInstance().registerProgressEvent(dataCurrnetDownloading.get(k).getDownloadId());
                        this.data.get(i).setDownloadId(dataCurrnetDownloading.get(k).getDownloadId());
                    }
                }
            }
        }

        MapListItem item;

        // Filled only after the loop above has set the flags, so restored downloads are included.
        dataTmp.clear();

        for(int i = 0; i < data.size(); i++)
        {
            item = data.get(i);

            // dodaj jesli pobieranie lub oczekuje lub w trakcie rozpakowania
            if((item.isDownloading() == true) || (item.isWaiting() == true) || (item.isUnzipping() == true))
            {
                dataTmp.add(item);
            }
        }

        // Priority descending: comparing a lhs at 0 with a rhs at 1 gives 1, so the row run
        // started at priority 1 comes before rows at 0.
        Collections.sort(dataTmp, new Comparator<MapListItem>() {
            @Override
            public int compare(MapListItem lhs, MapListItem rhs) {
                return rhs.getPriority() -  lhs.getPriority();
            }
        });

        return dataTmp;
    }

    public int getDataLocalCnt()
    {

        int cnt = 0;

        for(int i = 0; i < data.size(); i++)
        {
            if(data.get(i).isLocal() == true)
            {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Counts the same rows getDataDownloading returns, from the current flags and without the
     * database reconciliation.
     */
    public int getDataDownloadingCnt()
    {
        int cnt = 0;

        for(int i = 0; i < data.size(); i++)
        {

            if((data.get(i).isDownloading() == true) || (data.get(i).isWaiting() == true) || (data.get(i).isUnzipping() == true))
            {
                cnt++;
            }
        }
        return cnt;
    }

    public int getWaitingCnt()
    {
        int cnt = 0;

        for(int i = 0; i < data.size(); i++)
        {
            if(data.get(i).isWaiting() == true)
            {
                cnt++;
            }
        }
        return cnt;
    }

    public int getUnzipingCnt()
    {
        int cnt = 0;

        for(int i = 0; i < data.size(); i++)
        {
            if(data.get(i).isUnzipping() == true)
            {
                cnt++;
            }
        }
        return cnt;
    }

    public int getDataCurrnetDownloadingCnt()
    {
        // Adds the stored downloading maps to the waiting and unzipping rows; for example, 1
        // stored, 2 waiting and 0 unzipping gives 3.
        return  dataCurrnetDownloading.size() + getWaitingCnt() + getUnzipingCnt();
    }

    /**
     * Returns the live list itself, so changes made by the caller show in every filtered view.
     */
    public List<MapListItem> getData()
    {
        return data;
    }

    /**
     * Queues every row whose short name equals the item's, then tries to start the next
     * download.
     */
    public void addToQueue(MapListItem item)
    {
        for(int i = 0; i < data.size(); i++)
        {
            if(data.get(i).getShortName().equals(item.getShortName()))
            {
                // Clears the error and checked flags so a failed row can be queued again, and
                // calls reset() on it.
                data.get(i).isWaiting(true);
                data.get(i).isChecked(false);
                data.get(i).setIsError(false);
                data.get(i).reset();
                log("addToQueue: "+ item.getShortName());
            }
        }

        // Starts a download now only if no row is downloading or unzipping; otherwise the row
        // waits for a later run.
        run();
    }

    /**
     * Waiting rows don't count here, so run can still start one of them.
     */
    public boolean isSomethingDownloading()
    {
        for(int i = 0; i < data.size(); i++)
        {
            if((data.get(i).isDownloading() == true) || (data.get(i).isUnzipping() == true))
            {
                return true;
            }
        }

        return false;
    }

    public boolean IsConnected()
    {
        return mIsConnected;
    }

    /**
     * Starts the first waiting row in list order, but only when no row is downloading or
     * unzipping, so downloads started here go one after another.
     */
    public void run()
    {
        if(isSomethingDownloading() == false)
        {
            int next_id = -1;
            // pobierz kolejny element z kolejki na pobieranie
            for(int i = 0; i < data.size(); i++)
            {
                if(data.get(i).isWaiting() == true)
                {
                    next_id = i;
                    break;
                }
            }

            // jesli znaleziono
            if(next_id != -1)
            {
                // This manager becomes the request's listener. The row takes the download id read
                // after FileDownloadManager.add, since later callbacks carry only that id.
                DownloadManagerRequest.MapZipRequest mapZip = DownloadManagerRequest.newMapRequest(mContext, this, data.get(next_id));
                FileDownloadManager.getInstance().add(mapZip);
                data.get(next_id).setDownloadId(mapZip.getDownloadId());
                // Records the map through DatabaseManager; delete removes it again by name.
                DatabaseManager.getInstance().getDBMap().addMap(mapZip.getMap());
                data.get(next_id).isWaiting(false);
                data.get(next_id).isDownloading(true);
                data.get(next_id).setIsError(false);
                // Priority 1 puts this row at the top of getDataDownloading.
                data.get(next_id).setPriority(1);
            }
        }
    }

    /**
     * Handles every row sharing the item's short name. It removes the database record, then either
     * deletes the row's files or cancels its download, clears its flags and tries the next queued
     * row.
     */
    public void delete(MapListItem item)
    {
        for(int i = 0; i < data.size(); i++)
        {
            if(data.get(i).getShortName().equals(item.getShortName()))
            {
                // Deletes by the row's full name, not the short name used for matching.
                DatabaseManager.getInstance().getDBMap().deleteMapByName(data.get(i).getName());

                // Rows not downloading lose their directory under the storage root's
                // transtask/maps folder; a running download is cancelled instead.
                if(data.get(i).isDownloading() == false)
                {
                    Log.e("RL", StorageHelper.getStorage() + "/transtask/maps/" +data.get(i).getNameWithCountry());
                    StorageHelper.deleteFiles(StorageHelper.getStorage() + "/transtask/maps/" +data.get(i).getNameWithCountry());
                }
                else
                {
                    FileDownloadManager.getInstance().cancel(data.get(i).getDownloadId());
                }

                data.get(i).isDownloading(false);
                data.get(i).isLocal(false);
                data.get(i).isChecked(false);
                data.get(i).isWaiting(false);
                data.get(i).reset();
            }
        }
        // With the flags cleared, run can start the next waiting row.
        run();
    }

    public boolean isLocalMapExist(String name)
    {
        return MapUtility.isFileExist(name);
    }

    /**
     * Unregisters from the EventBus and drops the shared instance, so the next getInstance builds
     * and loads a fresh one.
     */
    public void destroyManager()
    {
        EventBus.getDefault().unregister(this);
        downloaderManager = null;
    }

    /**
     * Stops progress events for every stored download, whatever bSet is; resume doesn't restore
     * them, but getDataDownloading registers them again.
     */
    public void pause(boolean bSet)
    {
        mPause = bSet;
        log("pause");

        List<Map> downloadsList = mapDownloader.getDownloadingMaps();

        for(int i = 0; i < downloadsList.size(); i++)
        {
            Map map = downloadsList.get(i);
            FileDownloadManager.getInstance().unregisterProgressEvent(map.getDownloadId());
        }
    }

    public boolean isPaused()
    {
        return mPause;
    }

    /**
     * Only swaps the context used for requests created later.
     */
    public void resume(Context context)
    {
        log("resume");
        mContext = context;
    }

    public void log(String message)
    {
        if (ENABLE_LOG == 1)
        {
            TransLogger.getLogger().d(message);
        }
    }

    /**
     * Tells the request layer to parse the server list as Map objects.
     */
    @Override
    public Class<Map> getDataType() {
        return Map.class;
    }

    @Override
    public void onFinish(FinishResponse finishResponse) {

    }

    /**
     * Builds server rows only while dataFromServer is empty, so a later response adds nothing
     * unless the first returned no maps; listeners get kMapsDownloadedFromServer either way.
     */
    @Override
    public void onResponse(ResponseObject<Map> response)
    {
        if(dataFromServer.size() <= 0)
        {
            dataFromServer  = response.getData();

            MapListItem item;
            for(int i = 0; i < dataFromServer.size(); i++)
            {
                item = new MapListItem(dataFromServer.get(i).getName(), dataFromServer.get(i).getSize());

                // Skips server maps whose short name starts an installed directory name, since
                // getDataFromLocal already made a row for them.
                if(test(item.getShortName()) == false)
                {
                    item.isLocal(false);
                    item.isDownloading(false);
                    item.setIsError(false);
                    item.reset();
                    data.add(item);
                }
            }

        }
        MapManagerEvent.getInstance().notifyListeners(Event.eEvent.kMapsDownloadedFromServer, null);
    }

    /**
     * True when some installed directory's name starts with name; for example, "ab" matches
     * "abc_map" at index 0. A null dataFromLocal gives false.
     */
    public boolean test(String name)
    {
        if(dataFromLocal != null)
        {
            for(int i  = 0; i < dataFromLocal.length; i++)
            {
                if(dataFromLocal[i].getName().indexOf(name) == 0)
                {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Marks the fetch as owed so the next connected network event retries it.
        needConnection = true;
        MapManagerEvent.getInstance().notifyListeners(Event.eEvent.kNoInternet, null);
    }

    @Override
    public void onUnzipError(FileDownloadManager.DownloadData data)
    {
        log("onUnzipError: " + data.downloadId);
        // Rows matched by download id are marked failed with priority 0 and lose their busy flags.
        for(int i = 0; i < this.data.size(); i++)
        {
            if(this.data.get(i).getDownloadId() == data.downloadId)
            {
                this.data.get(i).isDownloading(false);
                this.data.get(i).setUnzipping(false);
                this.data.get(i).setIsError(true);
                this.data.get(i).setPriority(0);
            }
        }
        // Runs after the flags change; otherwise isSomethingDownloading would still see the row as
        // unzipping and nothing would start.
        run();
        MapManagerEvent.getInstance().notifyListeners(Event.eEvent.kUnzipError, null);
    }

    @Override
    public void onUnzipSuccess(FileDownloadManager.DownloadData data)
    {
        log("onUnzipSuccess: " + data.downloadId);
        // isDownloading was already cleared when the download finished, so once unzipping is
        // cleared, run can start the next waiting row.
        for(int i = 0; i < this.data.size(); i++)
        {
            if(this.data.get(i).getDownloadId() == data.downloadId)
            {
                this.data.get(i).isLocal(true);
                this.data.get(i).setUnzipping(false);
                this.data.get(i).setPriority(0);
            }
        }

        run();
        MapManagerEvent.getInstance().notifyListeners(Event.eEvent.kUnzipSuccess, null);
    }

    @Override
    public void onUnzipStart(FileDownloadManager.DownloadData data)
    {
        log("onUnzipStart: " + data.downloadId);
        // Only forwards the event; the row was already set to unzipping when its download
        // finished.
        MapManagerEvent.getInstance().notifyListeners(Event.eEvent.kUnzipStart, null);
    }

    @Override
    public void onProgress(FileDownloadManager.DownloadData downloadData)
    {
        // Skips zero-byte updates. Any update with received bytes refreshes listeners, whether or
        // not a row matched.
        if(downloadData.bytesDownloaded > 0)
        {
            for(int i = 0; i < data.size(); i++)
            {
                // Rows of size 0 are skipped, so the percentage never divides by zero.
                if(data.get(i).getDownloadId() == downloadData.downloadId && data.get(i).getSize() > 0 )
                {
                    // Turns bytes into megabytes, then into a percentage of the row's size:
                    // 52428800 bytes is 50, times 100 is 5000, and over a size of 200 that gives
                    // 25.
                    data.get(i).progressValue = Math.round((downloadData.bytesDownloaded / 1048576 * 100 ) /  data.get(i).getSize());

                    if(downloadData.status == DownloadManager.STATUS_SUCCESSFUL)
                    {
                        // Progress events stop first, then the row goes from downloading to
                        // unzipping, which keeps run blocked until an unzip callback clears it.
                        FileDownloadManager.getInstance().unregisterProgressEvent(downloadData.downloadId);

                        data.get(i).isDownloading(false);
                        data.get(i).setUnzipping(true);

                        // Unzipping starts only when DownloadManagerRequest.getMapZipRequest()
                        // returns a request.
                        if(DownloadManagerRequest.getMapZipRequest() != null)
                        {
                            DownloadManagerRequest.getMapZipRequest().startUnZipFile(downloadData);
                        }
                    }
                }
            }

            MapManagerEvent.getInstance().notifyListeners(Event.eEvent.kRefreshList, null);
        }
    }

    @Override
    public void onDownloadFailed(FileDownloadManager.DownloadData data)
    {
        log("onDownloadFailed: " + data.downloadId);
        // Same handling as onUnzipError: rows with this id are marked failed at priority 0 before
        // run picks the next queued row.
        for(int i = 0; i < this.data.size(); i++)
        {
            if(this.data.get(i).getDownloadId() == data.downloadId)
            {
                this.data.get(i).isDownloading(false);
                this.data.get(i).setUnzipping(false);
                this.data.get(i).setIsError(true);
                this.data.get(i).setPriority(0);
            }
        }

        run();
        MapManagerEvent.getInstance().notifyListeners(Event.eEvent.kDownloadFailed, null);
    }

    @Override
    public void onDownloadSuccess(FileDownloadManager.DownloadData data)
    {
        log("onDownloadSuccess: " + data.downloadId);
        // Moves matching rows to unzipping without calling run, so the queue stays blocked until
        // onUnzipSuccess or onUnzipError.
        for(int i = 0; i < this.data.size(); i++)
        {
            if(this.data.get(i).getDownloadId() == data.downloadId)
            {
                this.data.get(i).isDownloading(false);
                this.data.get(i).setUnzipping(true);
            }
        }
        MapManagerEvent.getInstance().notifyListeners(Event.eEvent.kDownloadSuccess, null);
    }
}
