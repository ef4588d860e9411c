/*
 * Generates the ORMLite table configuration file for the listed model classes by passing them to
 * OrmLiteConfigUtil.writeConfigFile. It runs as a standalone main program, separate from the app
 * at runtime. The resulting ormlite_config resource is the one POIDbHelper hands to its
 * OrmLiteSqliteOpenHelper constructor, which lets DAOs be built from precomputed table configs.
 */
package eu.nortetor.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import eu.nortetor.db.model.Cargo;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.DictionaryAdrs;
import eu.nortetor.db.model.DictionaryLoadType;
import eu.nortetor.db.model.DictionaryPackage;
import eu.nortetor.db.model.DictionaryRequirement;
import eu.nortetor.db.model.DictionaryVehicleBody;
import eu.nortetor.db.model.Location;
import eu.nortetor.db.model.Map;
import eu.nortetor.db.model.Office;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.OrderAdrs;
import eu.nortetor.db.model.OrderBodies;
import eu.nortetor.db.model.OrderLoadType;
import eu.nortetor.db.model.OrderRequirements;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Setting;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TaskEventPicture;
import eu.nortetor.db.model.TaskPicture;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.User;
import eu.nortetor.db.model.Vehicle;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseClassUtils extends OrmLiteConfigUtil {

    /**
     * Only the classes in this array get an entry in the generated file. Map here is the imported
     * model class, not java.util.Map.
     */
    private static final Class<?>[] classes = new Class[]{
            Map.class,
            Vehicle.class,
            Picture.class,
            Office.class,
            TransUser.class,
            User.class,
            Setting.class,
            DataSynch.class,
            Location.class,
            Order.class,
            Task.class,
            TaskEvent.class,
            TaskPicture.class,
            TaskEventPicture.class,
            Cargo.class,
            OrderAdrs.class,
            OrderBodies.class,
            OrderRequirements.class,
            OrderLoadType.class,
            DictionaryLoadType.class,
            DictionaryAdrs.class,
            DictionaryPackage.class,
            DictionaryVehicleBody.class,
            DictionaryRequirement.class,
            StatsEvents.class
    };

    public static void main(String[] args) throws SQLException, IOException {
        // Throws if a class cannot be described or the file cannot be written; nothing is caught.
        writeConfigFile("ormlite_config.txt", classes);
    }
}
