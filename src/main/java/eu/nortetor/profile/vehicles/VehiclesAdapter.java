/*
 * Flattens the loader's vehicle sections into one list and renders it in a RecyclerView, choosing
 * header, normal or waiting-for-sync rows by position and server id. The constructor or swapData
 * fills mData. getItemViewType and onCreateViewHolder pick the layouts, and onBindViewHolder fills
 * in the text and starts an image download through VehicleBitmap. Row clicks go through
 * VehicleItem to the listener set with setOnItemClickListener. The fragment edits vehicles in the
 * list returned by getData and notifies the adapter itself.
 */
package eu.nortetor.profile.vehicles;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.dorrario.controls.TransRoundedImageView;
import eu.dorrario.library.SaveBitmap;
import eu.jalrefen.library.interfaces.ICommand;
import eu.nortetor.R;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.AuthData;
import eu.nortetor.library.BitmapReceiver;
import eu.nortetor.profile.ListSection;
import eu.nortetor.server.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VehiclesAdapter extends RecyclerView.Adapter<VehiclesAdapter.VehicleItem> {


    private List<Vehicle> mData = new ArrayList<>();
    private IOnItemClickListener mItemClickListener;
    /**
     * Read once in the constructor from the current user's driven vehicle. It fixes which
     * positions getItemViewType treats as headers for the adapter's whole life, so a change of
     * driven vehicle needs a new adapter.
     */
    private final boolean mIsVehicleSelected;
    private final Context context;


    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder maps to layouts. The
     * variants with WaitingForSync in their name are used when a vehicle's server id is null or 0.
     */
    public class VIEW_TYPES {
        public static final int CurrentHeader = 0;
        public static final int OthersHeader = 1;
        public static final int OthersHeaderWaitingForSync = 2;
        public static final int Normal = 3;
        public static final int WaitingForSync = 4;
    }

    public interface IOnItemClickListener {

        public void onItemClick(View rowView, int position);

    }

    public VehiclesAdapter(Context context, SparseArray<ListSection<Vehicle>> data) {

        // Same merge as swapData: section 0's vehicles first, then section 1's vehicles inserted
        // at index 1.
        if (data != null && data.size() > 0)
            mData.addAll(data.get(0).getChildren());

        if (data != null && data.size() > 1)
            mData.addAll(1, data.get(1).getChildren());

        // Requires a current user, because the chain dereferences it without a null check.
        mIsVehicleSelected = Constants.getInstance().getCurrnetUser().getDrivenVehicle() != null? true : false;

        this.context = context;

    }


    @Override
    public VehicleItem onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view;

        // VehicleItem looks up every view id in whichever layout is inflated, and an id missing
        // from that layout leaves the field null; this is why onBindViewHolder checks the image
        // view before using it.
        if (i == VIEW_TYPES.Normal)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_vehicle_item, viewGroup, false);
        else if (i == VIEW_TYPES.WaitingForSync)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_vehicle_item_disabled, viewGroup, false);
        else if (i == VIEW_TYPES.OthersHeaderWaitingForSync)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_vehicle_item_header_disabled, viewGroup, false);
        else
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_vehicle_item_header, viewGroup, false);

        VehicleItem vi = new VehicleItem(view);

        view.setOnClickListener(vi);

        // Header labels are set once when the holder is created, because they do not depend on the
        // bound vehicle.
        if (i == VIEW_TYPES.OthersHeader || i == VIEW_TYPES.OthersHeaderWaitingForSync)
            vi.mGroupLabel.setText(R.string.vehicleOtherVehicles);
        else if (i == VIEW_TYPES.CurrentHeader)
            vi.mGroupLabel.setText(R.string.profileVehicleDataHeader);

        return vi;
    }

    @Override
    public int getItemViewType(int position) {

        // With a driven vehicle, position 0 is CurrentHeader and position 1 is an others header;
        // without one, position 0 is the others header. Position 1 and every later row take the
        // waiting-for-sync variant when getIdVehicle is null or 0. Example: no driven vehicle and
        // ids [5, 0, 9] give OthersHeader, WaitingForSync, Normal.
        int result = VIEW_TYPES.CurrentHeader;

        if ((mIsVehicleSelected && position ==1) || (position ==0 && !mIsVehicleSelected)) {
            // OTHER vehicles header
            result = (mData.get(position).getIdVehicle() != null ? mData.get(position).getIdVehicle() : 0) == 0 ? VIEW_TYPES.OthersHeaderWaitingForSync : VIEW_TYPES.OthersHeader;

        } else if(position ==0){
            // Header of current vehicle - if appered
            result = VIEW_TYPES.CurrentHeader;

        }else{

            if (!mIsVehicleSelected) {
                // normal vehicle - only if user not uses a vehicle

                result = (mData.get(position).getIdVehicle() != null? mData.get(position).getIdVehicle() : 0) == 0 ? VIEW_TYPES.WaitingForSync : VIEW_TYPES.Normal;
            }else{

                // all vehicles if user uses a vehicle

                result = (mData.get(position).getIdVehicle() != null? mData.get(position).getIdVehicle() : 0) == 0 ? VIEW_TYPES.WaitingForSync : VIEW_TYPES.Normal;
            }

        }


        return result;
    }

    @Override
    public void onBindViewHolder(VehicleItem vehicleItem, int i) {

        Vehicle vh = mData.get(i);

        if (vh != null) {

            // A null server id counts as 0. The text is skipped only for negative ids, so rows
            // with id 0 still show a name and description.
            int id = vh.getIdVehicle() != null ? vh.getIdVehicle().intValue() : 0;
            boolean waitingForSync = id < 0;

            if (!waitingForSync) {
                vehicleItem.mVehicleName.setText(vh.getName());
                vehicleItem.mVehicleDescription.setText(vh.getDescription());
            }

            // Resets to the default picture first, so a recycled row does not keep the previous
            // vehicle's image while the download runs.
            if (vehicleItem.mVehicleImage != null)
                vehicleItem.mVehicleImage.setImageResource(R.drawable.profile_default_vehicle);

            if (vehicleItem.mVehicleImage != null && vh.getPicture() != null) {
                // The tag records which picture this row now expects; VehicleBitmap compares
                // against it when its callback arrives.
                vehicleItem.mVehicleImage.setTag(vh.getPicture().getMongoId());
                VehicleBitmap vehicleImage = new VehicleBitmap(context, vehicleItem.mVehicleImage, vh.getPicture());
                vehicleImage.execute();

            }

        }
    }

    @Override
    public void onViewAttachedToWindow(VehicleItem holder) {
        super.onViewAttachedToWindow(holder); // important to be called when overriding this method
    }

    @Override
    public int getItemCount() {

        return mData.size();

    }

    public class VehicleItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mVehicleName;
        private final TextView mVehicleDescription;
        private final TransRoundedImageView mVehicleImage;
        private final TextView mGroupLabel;

        public VehicleItem(View itemView) {
            super(itemView);

            mGroupLabel = (TextView) itemView.findViewById(R.id.vehicleGroupItem);

            mVehicleName = (TextView) itemView.findViewById(R.id.profile_vehicle_data_name_text);
            mVehicleDescription = (TextView) itemView.findViewById(R.id.profile_vehicle_data_description_text);
            mVehicleImage = (TransRoundedImageView) itemView.findViewById(R.id.profile_vehicle_data_image);

            if (Build.VERSION.SDK_INT < 16) {
                itemView.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.listitem_background));
            } else {
                itemView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.listitem_background));
            }

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // getAdapterPosition gives the row's current place in mData at the moment of the
            // click.
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(v, getAdapterPosition());

        }

    }

    /**
     * Returns the live list, not a copy; changes made through it show after a notify.
     */
    public List<Vehicle> getData() {
        return mData;
    }

    /**
     * Does not notify observers; the caller must call a notify method after inserting.
     */
    public void insertVehicle(int positon, Vehicle vehicleToAdd) {

        mData.add(positon, vehicleToAdd);

    }

    public void setOnItemClickListener(IOnItemClickListener itemClickListener) {

        mItemClickListener = itemClickListener;

    }


    /**
     * Locks on the list that is about to be replaced, then builds a new list from the sections and
     * notifies once at the end.
     */
    public void swapData(SparseArray<ListSection<Vehicle>> groups) {


        synchronized (mData) {
            mData.clear();

            // Null groups leave the adapter empty.
            if (groups == null) {
                notifyDataSetChangedCatchException();
                return;
            }

            mData = new ArrayList<>();

            if (groups.size() > 0)
                mData.addAll(groups.get(0).getChildren());

            // Inserting at index 1 needs section 0 to hold at least one vehicle; VehiclesLoader
            // only appends non-empty sections. Example: section 0 [A] and section 1 [B, C] give
            // [A, B, C].
            if (groups.size() > 1)
                mData.addAll(1, groups.get(1).getChildren());

        }
        notifyDataSetChangedCatchException();

    }

    /**
     * Any exception from the notify is printed and swallowed, so swapData never throws it to its
     * caller.
     */
    private void notifyDataSetChangedCatchException() {

        try{
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static class VehicleBitmap implements Response.Listener<Bitmap>, Response.ErrorListener, ICommand {

        private final Context context;
        /**
         * Held weakly so that a pending download does not keep the row's view reachable; both
         * callbacks do nothing once the view has been collected.
         */
        private final WeakReference<TransRoundedImageView> imageView;
        private final Picture picture;

        private BitmapReceiver bitmapReceiver;

        public VehicleBitmap(Context context, TransRoundedImageView imageView, Picture picture) {

            this.context = context;
            this.imageView = new WeakReference<>(imageView);
            this.picture = picture;

        }

        @Override
        public void onErrorResponse(VolleyError error) {

            // On error the default image is restored only while the view is still tagged with this picture's id.
            if (imageView.get() != null && imageView.get().getTag() == picture.getMongoId()) {
                imageView.get().setImageResource(R.drawable.profile_default_vehicle);

            }

        }

        @Override
        public void onResponse(Bitmap response) {
            // The same tag check as onErrorResponse: the bitmap is applied only if the row still
            // expects this picture, so a row rebound to another vehicle keeps its own image.
            if (imageView.get() != null && imageView.get().getTag() == picture.getMongoId()) {
                imageView.get().setImageBitmap(response);
            }
        }

        @Override
        public void execute() {
            // A new receiver is built on each call. The download starts only when the mongo id is
            // non-null, non-empty and not the text "null" (ignoring case); otherwise the default
            // image set in onBindViewHolder stays.
            bitmapReceiver = new BitmapReceiver.VehicleBitmap(new SaveBitmap.SaveVehiclePhoto(), this.picture, new AuthData(this.context), this.context);

            if (this.picture.getMongoId() != null && this.picture.getMongoId().length() > 0 && !this.picture.getMongoId().equalsIgnoreCase("null"))
                this.bitmapReceiver.getBitmap(this.context, this, this);
        }
    }
}
