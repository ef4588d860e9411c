/*
 * ORMLite table of pictures extended with a local and a remote vehicle id, built empty or by
 * copying an existing Picture.
 */
package eu.nortetor.library.model;

import com.j256.ormlite.table.DatabaseTable;

import eu.nortetor.db.model.Picture;

@DatabaseTable(tableName = "VehiclePicture")
public class VehiclePicture extends Picture {
    public static final String dbTableName = "VehiclePicture";
    int idVehicleLocal;
    /**
     * Boxed so it can be null, while idVehicleLocal defaults to 0.
     */
    Integer idVehicle;

    public VehiclePicture(){}

    /**
     * Neither vehicle id is copied; both stay unset after this constructor.
     */
    public VehiclePicture(Picture picture){
        this();

        setDate(picture.getDate());
        setIdPicture(picture.getIdPicture());
        setMongoId(picture.getMongoId());
        setName(picture.getName());
        setPath(picture.getPath());
    }

    public int getIdVehicleLocal() {
        return idVehicleLocal;
    }

    public Integer getIdVehicle() {
        return idVehicle;
    }

    public void setIdVehicleLocal(int idVehicleLocal) {
        this.idVehicleLocal = idVehicleLocal;
    }

    public void setIdVehicle(Integer idVehicle) {
        this.idVehicle = idVehicle;
    }
}
