/*
 * Contract for request parameters that can be passed between Android components as a Parcelable.
 * Every setter returns IRequestParams so that calls can be chained, and getRetrofitParams hands
 * the values over as a map of strings.
 */
package eu.sytanor.services.drive.objects;

import android.os.Parcelable;

import java.util.Map;

public interface IRequestParams extends Parcelable {

    public int getIdCaller();
    public int getQueryDirection();
    public int getRequestType();
    public int getRequestDays();
    public int getIdCallerLocal();
    public int getIdTransUserLocal();
    /**
     * The date is a long, while every other value in this contract is an int.
     */
    public long getDate();
    public int getIdTransUser();
    public int getAppVersion();
    public int getDataLimit();
    public int getDataOffset();
    public IRequestParams setIdCaller(int idCaller);
    public IRequestParams setQueryDirection(int queryDirection);
    public IRequestParams setRequestType(int requestType);
    public IRequestParams setIdCallerLocal(int idCallerLocal);
    public IRequestParams setIdTransUserLocal(int idTransUserLocal);
    public IRequestParams setRequestDays(int requestDays);
    public IRequestParams setDate(long date);
    public IRequestParams setIdTransUser(int idTransUser);
    public IRequestParams setAppVersion(int appVersion);
    public IRequestParams setDataLimit(int dataLimit);
    public IRequestParams setDataOffset(int dataOffset);
    /**
     * Keys and values are both strings, so implementations must convert the numeric fields to
     * text.
     */
    public Map<String, String> getRetrofitParams();

}
