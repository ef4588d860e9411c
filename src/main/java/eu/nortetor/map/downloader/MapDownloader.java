/*
 * Keeps an in-memory list of maps recorded as downloading. The list is loaded from every row of
 * the map table and kept current by DatabaseManager's map increase and decrease callbacks, which
 * the constructor registers for.
 */
package eu.nortetor.map.downloader;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Map;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MapDownloader implements DatabaseManager.IIncreaseMap, DatabaseManager.IDecreaseMap
{
    List<Map> downloadingMaps = new ArrayList<>();

    public MapDownloader()
    {
        DatabaseManager.getInstance().getDBMap().addIncreaseEvent(this);
        DatabaseManager.getInstance().getDBMap().addDecreaseEvent(this);

        downloadingMaps = getDownloadingMaps();
    }

    /**
     * Returns the held list when it has entries; otherwise it queries all stored maps, or returns
     * the empty list if the query throws.
     */
    public List<Map> getDownloadingMaps()
    {
        if(downloadingMaps.size() > 0)
            return downloadingMaps;

        try
        {
            return DatabaseManager.getInstance().getDBNorteTorHelper().getMapDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return downloadingMaps;
    }


    @Override
    public void onIncrease(Map map)
    {
        downloadingMaps.add(map);
    }

    @Override
    public void onDecrease(Map map)
    {
        if(map != null)
        {
            Map toRemove = null;
            for (Map m : downloadingMaps)
            {
                if (m.getDownloadId() == map.getDownloadId())
                {
                    toRemove = m;
                    break;
                }
            }
            // With no id match, toRemove stays null, and removing null changes nothing unless a
            // null was added.
            downloadingMaps.remove(toRemove);
        }
    }
}
