/*
 * Fetches one dictionary for a language and stores its entries in the local database.
 * getDictionary builds the GET request, and a DictionaryEntryListener subclass, which fixes the
 * dictionary type, receives the reply. On a successful, non-empty reply onResponse calls run,
 * which runs call inside one database transaction to createOrUpdate every entry in the table for
 * that type. run then sends a local broadcast naming the synchronized type. The type must be set
 * before a reply arrives, since both the table and the broadcast depend on it.
 */
package eu.nortetor.rest.request;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.misc.TransactionManager;

import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DictionaryAdrs;
import eu.nortetor.db.model.DictionaryLoadType;
import eu.nortetor.db.model.DictionaryPackage;
import eu.nortetor.db.model.DictionaryRequirement;
import eu.nortetor.db.model.DictionaryVehicleBody;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.synch.SynchService;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DictionaryServerRequest extends ServerRequestAbstract {
	
	/**
	 * Builds the request but does not queue it or set a listener. E.g. DICTIONARY_ADRS with iso
	 * "en" gives /drive/dictionary/dict_type/adrs/lang/en, which prepareUrl then turns into the
	 * full URL.
	 */
	public RequestBuilder.DefaultRequestBuilder<DictionaryEntry> getDictionary(DictionaryType dictType, String iso) {
		RequestBuilder.DefaultRequestBuilder<DictionaryEntry> builder = RestHelper.restBuilder();
		String url = "/drive/dictionary/dict_type/" + dictType.getValue() + "/lang/"+iso;
		String fullUrl = prepareUrl(url);
		builder.setUrl(fullUrl);
		builder.setMethod(Request.Method.GET);
		return builder;
	}
	
	/**
	 * Each constant carries the path segment sent to the server for that dictionary.
	 */
	public enum DictionaryType {
		DICTIONARY_LOAD_TYPES("load_types"),
		DICTIONARY_VEHICLE_BODY_TYPES("bodies"),
		DICTIONARY_ADRS("adrs"),
		DICTIONARY_PACKAGE("package"),
		DICTIONARY_REQUIREMENTS("requirements");
		
		private final String value;
		
		private DictionaryType(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
	}
	
	/**
	 * Shape of one item in the reply, filled by the builder's Gson; id decides whether
	 * createOrUpdate inserts a row or updates one, and label is copied as is.
	 */
	public class DictionaryEntry {
		int id;
		String label;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		
	} 
	
	/**
	 * One object is the response listener, the Callable run inside the transaction, and the
	 * Runnable that stores and broadcasts; the response field carries data from onResponse to
	 * call.
	 */
	public static class DictionaryEntryListener implements TransBaseRequest.TransListener<DictionaryEntry>, Callable<Void>, Runnable {
		/**
		 * Set by onResponse and read by call; null until a reply arrives.
		 */
		private ResponseObject<DictionaryServerRequest.DictionaryEntry> response;
		/**
		 * Null in this base class; subclasses set it in their constructors, and it picks both the
		 * target table and the synchType extra.
		 */
		private DictionaryType dictionaryType = null;
		private TransBaseRequest.FinishListener finishListener;
		
		public DictionaryEntryListener() { }
		
		public DictionaryEntryListener(TransBaseRequest.FinishListener listener) {
			finishListener = listener;
		}
		
		public void setDictionaryType(DictionaryType type) {
			dictionaryType = type;
		}
		
		public void setFinishListener(TransBaseRequest.FinishListener listener) {
			finishListener = listener;
		}

		@Override
		public void onResponse(ResponseObject<DictionaryEntry> response) {
			this.response = response;
			// Error codes, a null data list or an empty one leave the database untouched and send
			// no broadcast.
			if (this.response.getCode() != ResponseCodes.RESULT_SUCCESS || this.response.getData() == null || this.response.getData().size() == 0)
				return;
			
			// Stored before returning: the order sync reads these entries right after.
			run();
		}

		/**
		 * Volley errors are ignored; nothing is stored or broadcast for them.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onFinish(FinishResponse finish) {
			// The finish listener is optional.
			if (finishListener != null)
				finishListener.onFinish(finish);
		}
		
		@Override
		public Class<DictionaryEntry> getDataType() {
			return DictionaryEntry.class;
		}

		@Override
		public void run() {
			try {
				// All rows for one reply commit together; an SQLException is logged to Crashlytics
				// and the broadcast below is still sent.
				TransactionManager.callInTransaction(
						DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(),  
						this);				
			} catch (SQLException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			// Receivers of this action learn which dictionary finished from the synchType extra.
			Intent intent = new Intent("eu.nortetor.synch.response");
			switch (dictionaryType) {
			case DICTIONARY_LOAD_TYPES:
				intent.putExtra("synchType", SynchService.SynchType.DICTIONARY_LOAD_TYPES);
				break;
			case DICTIONARY_PACKAGE:
				intent.putExtra("synchType", SynchService.SynchType.DICTIONARY_PACKAGE);
				break;
			case DICTIONARY_ADRS:
				intent.putExtra("synchType", SynchService.SynchType.DICTIONARY_ADRS);
				break;
			case DICTIONARY_REQUIREMENTS:
				intent.putExtra("synchType", SynchService.SynchType.DICTIONARY_REQUIREMENTS);
				break;
			case DICTIONARY_VEHICLE_BODY_TYPES:
				intent.putExtra("synchType", SynchService.SynchType.DICTIONARY_VEHICLE_BODIES);
				break;
			default:
				intent.putExtra("synchType", SynchService.SynchType.DICTIONARIES);
				break;
			}
			// Uses the context held by the RestRequest singleton; local broadcasts reach only
			// receivers in this app's process.
			LocalBroadcastManager.getInstance(RestRequest.getInstance().getContext()).sendBroadcast(intent);
		}

		@Override
		public Void call() throws Exception {
			// Each entry is upserted by id, so repeated ids or rows already stored overwrite the
			// existing row instead of failing.
			for (DictionaryEntry dictEntry : response.getData()) {
				synchronizeData(dictEntry);
			}
			return null;
		}
		
		/**
		 * Copies id and label into the entity for the current type and upserts it through that
		 * type's DAO.
		 */
		private void synchronizeData(DictionaryEntry dictEntry) throws Exception {
			switch (dictionaryType) {
			case DICTIONARY_LOAD_TYPES:
				DictionaryLoadType dbDictionaryLoadType = new DictionaryLoadType();
				dbDictionaryLoadType.setId(dictEntry.getId());
				dbDictionaryLoadType.setLabel(dictEntry.getLabel());
				DatabaseManager.getInstance().getDBDictionaryLoadType().createOrUpdate(dbDictionaryLoadType);
				break;
			case DICTIONARY_PACKAGE:
				DictionaryPackage dbDictionaryPackage = new DictionaryPackage();
				dbDictionaryPackage.setId(dictEntry.getId());
				dbDictionaryPackage.setLabel(dictEntry.getLabel());
				DatabaseManager.getInstance().getDBDictionaryPackages().createOrUpdate(dbDictionaryPackage);
				break;
			case DICTIONARY_ADRS:
				DictionaryAdrs dbDictionaryAdrs = new DictionaryAdrs();
				dbDictionaryAdrs.setId(dictEntry.getId());
				dbDictionaryAdrs.setLabel(dictEntry.getLabel());
				DatabaseManager.getInstance().getDBDictionaryAdrs().createOrUpdate(dbDictionaryAdrs);
				break;
			case DICTIONARY_REQUIREMENTS:
				DictionaryRequirement dbDictionaryRequirement = new DictionaryRequirement();
				dbDictionaryRequirement.setId(dictEntry.getId());
				dbDictionaryRequirement.setLabel(dictEntry.getLabel());
				DatabaseManager.getInstance().getDBDictionaryRequirements().createOrUpdate(dbDictionaryRequirement);
				break;
			case DICTIONARY_VEHICLE_BODY_TYPES:
				DictionaryVehicleBody dbDictionaryVehicleBody = new DictionaryVehicleBody();
				dbDictionaryVehicleBody.setId(dictEntry.getId());
				dbDictionaryVehicleBody.setLabel(dictEntry.getLabel());
				DatabaseManager.getInstance().getDBDictionaryVehicleBodies().createOrUpdate(dbDictionaryVehicleBody);
				break;
			default:
				// Throwing inside callInTransaction rolls back the rows already written for this
				// reply.
				throw new Exception("No dictionary Type set");
			}
		}
		
	}
	
	/**
	 * Each subclass below only presets its dictionary type, optionally with a finish listener; use
	 * the one matching the type passed to getDictionary.
	 */
	public static class DictionaryPackageListener extends DictionaryEntryListener {
		public DictionaryPackageListener() {
			this.setDictionaryType(DictionaryType.DICTIONARY_PACKAGE);
		}
		
		public DictionaryPackageListener(TransBaseRequest.FinishListener listener) {
			this.setFinishListener(listener);
			this.setDictionaryType(DictionaryType.DICTIONARY_PACKAGE);
		}
	}
	
	public static class DictionaryAdrsListener extends DictionaryEntryListener {
		public DictionaryAdrsListener() {
			this.setDictionaryType(DictionaryType.DICTIONARY_ADRS);
		}
		
		public DictionaryAdrsListener(TransBaseRequest.FinishListener listener) {
			this.setFinishListener(listener);
			this.setDictionaryType(DictionaryType.DICTIONARY_ADRS);
		}
	}
	
	public static class DictionaryLoadTypesListener extends DictionaryEntryListener {
		public DictionaryLoadTypesListener() {
			this.setDictionaryType(DictionaryType.DICTIONARY_LOAD_TYPES);
		}
		
		public DictionaryLoadTypesListener(TransBaseRequest.FinishListener listener) {
			this.setFinishListener(listener);
			this.setDictionaryType(DictionaryType.DICTIONARY_LOAD_TYPES);
		}
	}
	
	public static class DictionaryRequierementsListener extends DictionaryEntryListener {
		public DictionaryRequierementsListener() {
			this.setDictionaryType(DictionaryType.DICTIONARY_REQUIREMENTS);
		}
		
		public DictionaryRequierementsListener(TransBaseRequest.FinishListener listener) {
			this.setFinishListener(listener);
			this.setDictionaryType(DictionaryType.DICTIONARY_REQUIREMENTS);
		}
	}
	
	public static class DictionaryVehicleBodiesListener extends DictionaryEntryListener {
		public DictionaryVehicleBodiesListener() {
			this.setDictionaryType(DictionaryType.DICTIONARY_VEHICLE_BODY_TYPES);
		}
		
		public DictionaryVehicleBodiesListener(TransBaseRequest.FinishListener listener) {
			this.setFinishListener(listener);
			this.setDictionaryType(DictionaryType.DICTIONARY_VEHICLE_BODY_TYPES);
		}
	}
}
