/*
 * Extends the platform DownloadManager.Request with per-request listener lists for success,
 * failure and progress, and adds subclasses that unzip the downloaded archive. Zip sets the
 * destination file, creating its folder, and registers itself for success so that it extracts into
 * the POI database directory. PoiZip fixes the POI archive source and network rules, while
 * MapZipRequest derives its URL and path from a Map, allows Wi-Fi only, and deletes the stored map
 * row before extracting or on failure. newMapRequest wires a MapDownloaderManager to all six
 * listener hooks and keeps the latest request in a static field.
 */
package eu.nortetor.poi;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.library.StorageHelper;
import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Map;
import eu.nortetor.map.downloader.IUnzipMapEvents;
import eu.nortetor.map.downloader.MapDownloaderManager;
import eu.nortetor.map.downloader.ZipMapReceiverBehavior;
import eu.nortetor.server.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerRequest extends DownloadManager.Request {

     /**
      * Latest request built by newMapRequest; each call overwrites it, so only one map request is
      * reachable here.
      */
     public static MapZipRequest request = null;

     public static MapZipRequest getMapZipRequest ( ) {
          return request;
     }

     List<IDownloadSuccess> onDownloadSuccess;

     /**
      * Duplicates are detected by identity (==), and a null listener is ignored.
      */
     public void addOnDownloadSuccess ( IDownloadSuccess event ) {
          if ( event != null ) {
               // Skip listeners that are already registered
               for ( int i = 0; i < onDownloadSuccess.size(); i++ ) {
                    if ( onDownloadSuccess.get( i ) == event )
                         return;
               }
               onDownloadSuccess.add( event );
          }
     }

     /**
      * remove matches by equals, unlike the identity check in add; unknown listeners are ignored.
      */
     public void removeOnDownloadSuccess ( IDownloadSuccess event ) {
          if ( onDownloadSuccess.contains( event ) ) {
               onDownloadSuccess.remove( event );
          }
     }

     List<IDownloadFailed> onDownloadFailed;

     public void addOnDownloadFailed ( IDownloadFailed event ) {
          if ( event != null ) {
               // Skip listeners that are already registered
               for ( int i = 0; i < onDownloadFailed.size(); i++ ) {
                    if ( onDownloadFailed.get( i ) == event )
                         return;
               }
               onDownloadFailed.add( event );
          }
     }

     public void removeOnDownloadFailed ( IDownloadFailed event ) {
          if ( onDownloadFailed.contains( event ) ) {
               onDownloadFailed.remove( event );
          }
     }

     List<IDownloadProgress> onDownloadProgress;

     public void addOnDownloadProgress ( IDownloadProgress event ) {
          if ( event != null ) {
               // Skip listeners that are already registered
               for ( int i = 0; i < onDownloadProgress.size(); i++ ) {
                    if ( onDownloadProgress.get( i ) == event )
                         return;
               }
               onDownloadProgress.add( event );
          }
     }

     public void removeOnDownloadProgress ( IDownloadProgress event ) {
          if ( onDownloadProgress.contains( event ) ) {
               onDownloadProgress.remove( event );
          }
     }

     /**
      * Returns the live list, so callers see and can change the registered listeners.
      */
     public List<IDownloadProgress> getOnDownloadProgresses ( ) {
          return onDownloadProgress;
     }

     public List<IDownloadSuccess> getOnDownloadSuccess ( ) {
          return onDownloadSuccess;
     }

     public List<IDownloadFailed> getOnDownloadFailed ( ) {
          return onDownloadFailed;
     }

     /**
      * The lists are created here, so the add methods work from the first call, including in
      * subclass constructors after super.
      */
     public DownloadManagerRequest ( Uri uri ) {
          super( uri );
          onDownloadSuccess = new ArrayList<IDownloadSuccess>();
          onDownloadFailed = new ArrayList<IDownloadFailed>();
          onDownloadProgress = new ArrayList<IDownloadProgress>();

     }

     /**
      * Zero until setDownloadId is called.
      */
     protected long downloadId;

     public long getDownloadId ( ) {
          return downloadId;
     }

     public void setDownloadId ( long downloadId ) {
          this.downloadId = downloadId;
     }

     public static MapZipRequest newMapRequest ( Context context, MapDownloaderManager mapmanager, Map map ) {
          request = new MapZipRequest( context, map );
          request.addOnDownloadSuccess( mapmanager );
          request.addOnDownloadFailed( mapmanager );
          request.addOnDownloadProgress( mapmanager );
          request.manageUnzipEvents().addUnzipStartListener( mapmanager );
          request.manageUnzipEvents().addUnzipSuccessListener( mapmanager );
          request.manageUnzipEvents().addUnzipErrorListener( mapmanager );
          // At this point nothing has set the request's id, so this copies 0;
          // MapZipRequest.setDownloadId keeps the map in step when the id is set later.
          request.getMap().setDownloadId( request.getDownloadId() );
          return request;
     }

     public static class Zip extends DownloadManagerRequest implements
             IDownloadSuccess {

          protected Context mContext;

          public Zip ( Context context, String url, File downloadFile ) {
               super( Uri.parse( url ) );
               mContext = context;

               // The parent folder is created so the download manager can write the file there.
               File folder = downloadFile.getParentFile();
               if ( !folder.exists() ) {
                    folder.mkdirs();
               }
               setDestinationUri( Uri.fromFile( downloadFile ) );
               // Added straight to the list without the duplicate check, so a successful download
               // runs this object's extraction handler.
               onDownloadSuccess.add( this );
          }

          @Override
          public void onDownloadSuccess (
                  FileDownloadManager.DownloadData downloadData ) {
               // localUri is a file URI, so its path is the archive on disk.
               File zip = new File( downloadData.localUri.getPath() );
               File dirrectory = new File( Constants.POI_DATABASE_DIR );
               ZipReceiverBehavior response = new ZipReceiverBehavior( dirrectory );
               response.execute( zip );
          }

     }

     public static class PoiZip extends Zip {
          public PoiZip ( Context context, File downloadFile ) {
               super( context, "https://map.cdn.example/poi/poi.db.zip", downloadFile );
               // Mobile and Wi-Fi are both allowed, and so is roaming.
               this.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_MOBILE
                       | DownloadManager.Request.NETWORK_WIFI );
               this.setAllowedOverRoaming( true );
               this.setTitle( context.getResources().getString(
                       R.string.poiDownloadTitle ) );
               this.setDescription( context.getResources().getString(
                       R.string.poiDownloadDescription ) );
               // Created here rather than passed in, so callers attach unzip listeners through
               // manageUnzipEvents.
               mUnzipEvents = new ZipReceiverBehavior.UnzipEvents();
          }

          IUnzpiEvents mUnzipEvents;

          public IUnzpiEvents manageUnzipEvents ( ) {
               return mUnzipEvents;
          }

          /**
           * Zip's constructor registered this object, so this override runs instead of Zip's and
           * extracts with PoiZipReceiverBehavior, passing it the unzip events.
           */
          @Override
          public void onDownloadSuccess (
                  FileDownloadManager.DownloadData downloadData ) {
               File zip = new File( downloadData.localUri.getPath() );
               File dirrectory = new File( Constants.POI_DATABASE_DIR );
               ZipReceiverBehavior.PoiZipReceiverBehavior response = new ZipReceiverBehavior.PoiZipReceiverBehavior(
                       mContext, this.mUnzipEvents, dirrectory );
               response.execute( zip );
          }
     }

     public static class MapZipRequest extends Zip implements
             IDownloadFailed {

          /**
           * Base URL built once at class initialization from the current runtime environment's map
           * domain.
           */
          public static final String URL = "https://"
                  + RuntimeEnviroments.getInstance().getEnviroment()
                  .getMapDomain().domain + "/";
          private Map map;

          public MapZipRequest ( Context context, Map map ) {
               // Spaces left after Uri.parse(...).toString() become %20, e.g. the decoded name "My
               // Map" becomes "My%20Map" in the URL; the local file name replaces each whitespace
               // run with one hyphen, so "My  Map" is saved as "My-Map".
               super( context, Uri.parse( URL + map.getNameUrlDecoded() ).toString().replace(" ", "%20"),
                       new File( StorageHelper
                               .getPublicStorage( Environment.DIRECTORY_DOWNLOADS )
                               .getPath()
                               + "//transtask/"
                               + map.getName()
                               .replaceAll( "\\s+", "-" ) ) );
               this
                       .setAllowedNetworkTypes( DownloadManager.Request.NETWORK_WIFI );
               this.setAllowedOverRoaming( false );
               this.map = map;

               // Uppercased first character of the name with country, followed by the short name
               // from its second character on; e.g. "berlin_de" and "berlin" give "Berlin". Both
               // strings must be non-empty or substring throws.
               String resource = map.getNameWithCountry().substring( 0, 1 )
                       .toUpperCase()
                       + map.getShortName().substring( 1 );
               this.setTitle( context.getResources().getString(
                       R.string.MapDownloadingNotificationDownloadInProgress )
                       + ": " + resource );
               this.setDescription( resource );

               // Registers itself for failures through the identity-checked add.
               this.addOnDownloadFailed( this );

               mUnzipEvents = new ZipMapReceiverBehavior.UnzipMapEvents();

          }

          IUnzipMapEvents mUnzipEvents;

          public IUnzipMapEvents manageUnzipEvents ( ) {
               return mUnzipEvents;
          }

          public Map getMap ( ) {
               return this.map;
          }

          /**
           * Keeps the Map's download id in step with the request's.
           */
          @Override
          public void setDownloadId ( long downloadId ) {
               super.setDownloadId( downloadId );
               this.map.setDownloadId( downloadId );
          }

          public void startUnZipFile ( FileDownloadManager.DownloadData downloadData ) {
               // Any stored map row with this name is deleted before extraction starts.
               DatabaseManager.getInstance().getDBMap().deleteMapByName( this.map.getName() );
               File zip = new File( downloadData.localUri.getPath() );
               // The target folder is the app storage path plus transtask/maps/ and the map's name
               // with country.
               File dirrectory = new File( StorageHelper.getStorage()
                       + "/transtask/maps//"
                       + this.map.getNameWithCountry() + "/" );
               ZipMapReceiverBehavior.MapZipReceiverBehavior response = new ZipMapReceiverBehavior.MapZipReceiverBehavior(
                       mContext, this.mUnzipEvents, dirrectory, downloadData );
               response.execute( zip );
          }

          @Override
          public void onDownloadSuccess (
                  FileDownloadManager.DownloadData downloadData ) {
               // The success path goes straight to startUnZipFile.
               this.startUnZipFile( downloadData );
          }

          @Override
          public void onDownloadFailed (
                  FileDownloadManager.DownloadData downloadData ) {
               // A failed download also removes the map row by name and logs the download status
               // to Crashlytics.
               DatabaseManager.getInstance().getDBMap().deleteMapByName( this.map.getName() );
               Crashlytics.log( "Downloading map error, status: "
                       + String.valueOf( downloadData.status ) );
          }

     }
}
