/*
 * A read-only content provider: query matches the URI against three paths, builds a raw SQL string
 * for the matched path and runs it on the helper's readable database. For "tasks", URI query
 * parameters give a latitude and longitude box and a dash-separated office and login pair; that
 * pair selects a TransUser row, whose id limits the tasks through a join with its orders. "users"
 * returns a one-row cursor holding the stored transId, and "taskDetails" selects a fixed set of
 * columns for one task id. Insert, update, delete and getType change nothing, and any cursor
 * returned is registered for change notifications on the authority's root URI.
 */
package eu.nortetor.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.j256.ormlite.stmt.QueryBuilder;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.library.AuthData;

import java.sql.SQLException;

public class NorteTorProvider extends ContentProvider {

    public static final String AUTHORITY = "eu.nortetor";

    /**
     * Codes that URI_MATCHER returns for the three paths; the switch in query branches on them.
     */
    public static final int TASKS = 100;

    public static final int USERS = 101;

    public static final int TASKDETAILS = 102;

    private static String mDBName;

    /**
     * A URI that matches no path yields NO_MATCH, hits no case, leaves sql null, and query then
     * returns a null cursor.
     */
    static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "tasks", TASKS);
        URI_MATCHER.addURI(AUTHORITY, "users", USERS);
        URI_MATCHER.addURI(AUTHORITY, "taskDetails", TASKDETAILS);
    };

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; query reaches the database through the DatabaseManager
        // singleton each time it runs.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String sql = null;
        String[] selectionAr = null;
        switch (URI_MATCHER.match(uri)) {
            case TASKS:
                String minLat = uri.getQueryParameter("minLat");
                String maxLat = uri.getQueryParameter("maxLat");
                String minNo = uri.getQueryParameter("minLon");
                String maxNo = uri.getQueryParameter("maxLon");
                String transId = uri.getQueryParameter("transId");

                // The caller's projection is replaced, so a "tasks" cursor always has exactly
                // these four columns.
                projection = new String[]{"idTask", "lat", "lon", "taskType"};
                // transId must look like "office-login": for "12-34", index 0 ("12") is compared
                // with noOffice and index 1 ("34") with noLogin.
                String officeId_loginId[] = transId.split("-");
                QueryBuilder<Order, Integer> orderBuilder =
                        DatabaseManager.getInstance().getDBNorteTorHelper().getOrderDao().queryBuilder();

                QueryBuilder<Task, Integer> taskBuilder =
                        DatabaseManager.getInstance().getDBNorteTorHelper().getTaskDao().queryBuilder();

                try {
                    QueryBuilder<TransUser, Integer> transUserBuilder =
                            DatabaseManager.getInstance().getDBNorteTorHelper().getTransUserDao().queryBuilder();
                    TransUser transUser = transUserBuilder.where().eq("noLogin", officeId_loginId[1]).and().eq("noOffice", officeId_loginId[0]).queryForFirst();
                    // When no TransUser matches, sql stays null and the caller gets a null cursor
                    // instead of an empty one.
                    if (transUser != null) {
                        orderBuilder.where().eq("executePerson_idTransUser", transUser.getIdTransUser());
                        // The box bounds are passed to between exactly as the URI strings arrive,
                        // and a task with either confirmation time set is left out.
                        taskBuilder.where().between("lon", minNo, maxNo).and().between("lat", minLat, maxLat).and()
                                .isNull("userConfirmationTime").and().isNull("confirmationTime");
                        // The join keeps only tasks linked to an order whose executePerson is this
                        // TransUser.
                        taskBuilder.join(orderBuilder);

                        taskBuilder.selectColumns(new String[]{"idTask", "lat", "lon", "taskType"});
                        // Only the SQL text is taken from ORMLite; the statement itself is run
                        // further down through rawQuery.
                        sql = taskBuilder.prepareStatementString();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case USERS:
                AuthData auth = new AuthData(getContext());
                // A constant SELECT produces a one-row cursor with a single transId column; when
                // no transId is stored the column holds an empty string.
                sql = String.format("SELECT '%s' as transId", auth.transId == null ? "" : auth.transId);
                break;
            case TASKDETAILS:
                String idTask = uri.getQueryParameter("idTask");
                // As with "tasks", the caller's projection is discarded in favour of this fixed
                // column list, which is also passed to selectColumns.
                projection = new String[]{"idOrder", "idTask", "taskType", "status", "date", "startTime", "endTime",
                        "confirmationTime", "userConfirmationTime", "comment", "country", "city", "postCode", "street", "number", "lon", "lat",
                        "confirmationNotes", "isSynch", "companyName", "userAcceptanceTime", "userReviewed", "idConfirmationTask", "cmrPicturesCount"};
                QueryBuilder<Task, Integer> taskBuilderDetail =
                        DatabaseManager.getInstance().getDBNorteTorHelper().getTaskDao().queryBuilder();

                try {
                    taskBuilderDetail.selectColumns(projection);
                    // idTask is parsed as an int before it is compared, so the URI must carry a
                    // numeric idTask parameter.
                    taskBuilderDetail.where().eq("idTask", Integer.parseInt(idTask));
                    sql = taskBuilderDetail.prepareStatementString();

                    break;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
        }

        // A null sql, from an unmatched URI or a failed lookup, leads to a null cursor rather than
        // a query.
        SQLiteDatabase database = DatabaseManager.getInstance().getDBNorteTorHelper().getReadableDatabase();        if (sql == null) {
            cursor = null;
        } else {

            // selectionAr is always null here, so the caller's selection, selectionArgs and
            // sortOrder have no effect on the result.
            cursor = database.rawQuery(sql, selectionAr);

        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(),
                    Uri.parse("content://" + AUTHORITY));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
