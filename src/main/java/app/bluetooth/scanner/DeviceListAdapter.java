/*
 * Shows scanned devices in a RecyclerView in two sections, bonded devices first and available
 * devices second, each under a category header row. When there are no bonded devices, that section
 * and its header are left out. Devices arrive one at a time through addOrUpdateDevice, or all at
 * once through setDevices. Each list is kept sorted by descending rssi. getItemCount,
 * getItemViewType and getItem share the same position arithmetic over both lists, so a change to
 * one must be matched in the others. Tapping a device row passes that device to the listener given
 * at construction.
 */
package app.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import com.realsil.android.bbproapplication.R;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LayoutInflater inflater;
    public Context context;
    /**
     * Public and reassignable, which is why the methods below guard against a null list before
     * using it.
     */
    public List<ExtendedBluetoothDevice> bondedDevices = new ArrayList<>();
    public List<ExtendedBluetoothDevice> availableDevices = new ArrayList<>();
    /**
     * Receives the device of a tapped row; may be null, in which case taps are ignored.
     */
    public OnDeviceSelectedListener listener;

    public enum ItemType {
        ITEM_TYPE_CATEGORY,
        ITEM_TYPE_DEVICE,
        ITEM_TYPE_EMPTY;
    }

    public static interface OnDeviceSelectedListener {
        void onDeviceSelected(ExtendedBluetoothDevice device);
    }

    public DeviceListAdapter(Context context, OnDeviceSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Each section adds one header row to its device count. Example: 2 bonded and 3 available
        // give 3 + 4 = 7 rows. With no bonded devices the bonded header is dropped, so 3 available
        // give 4 rows.
        int bondedRows = bondedDevices != null ? (bondedDevices.size() + 1) : 1;
        int availableRows = availableDevices != null ? (availableDevices.size() + 1) : 2;
        return bondedRows == 1 ? availableRows : bondedRows + availableRows;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        // The header checks come first. Position 0 is always a header, and with bonded devices
        // present the available header sits at bondedDevices.size() + 1, e.g. position 3 for 2
        // bonded devices.
        if (position == 0) {
            itemType = ItemType.ITEM_TYPE_CATEGORY.ordinal();
        } else if (!bondedDevices.isEmpty() && position == (bondedDevices.size() + 1)) {
            itemType = ItemType.ITEM_TYPE_CATEGORY.ordinal();
        } else if (position == (getItemCount() - 1) && availableDevices.isEmpty()) {
            itemType = ItemType.ITEM_TYPE_EMPTY.ordinal();
        } else {
            itemType = ItemType.ITEM_TYPE_DEVICE.ordinal();
        }
        return itemType;
    }

    /**
     * Sends the device to one list by its isBonded flag; contains and indexOf rely on the device
     * type's own equals.
     */
    public void addOrUpdateDevice(ExtendedBluetoothDevice device) {
        if (device == null) {
            return;
        }
        if (device.isBonded) {
            if (bondedDevices == null)
                bondedDevices = new ArrayList<ExtendedBluetoothDevice>();

            if (!bondedDevices.contains(device)) {
                bondedDevices.add(device);
                // Adding a new device or updating a listed one notifies the adapter; the
                // re-sort below is seen in the same layout pass.
                notifyDataSetChanged();
            } else {
                int index = bondedDevices.indexOf(device);
                if (index >= 0) {
                    ExtendedBluetoothDevice ebd = bondedDevices.get(index);
                    boolean isUpdated = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Only a change of name or scan record counts as an update. A new rssi
                        // alone is not copied, so the stored rssi stays unchanged until name or
                        // record differ.
                        if (!Objects.equals(ebd.name, device.name) || !Objects.equals(ebd.scanRecord, device.scanRecord)) {
                            isUpdated = true;
                        }
                    } else {
                        if (!ObjectsCompat.equals(ebd.name, device.name) || !ObjectsCompat.equals(ebd.scanRecord, device.scanRecord)) {
                            isUpdated = true;
                        }
                    }

                    if (isUpdated) {
                        // Fields are copied into the existing entry, so its list slot stays the
                        // same until the sort below.
                        ebd.name = device.name;
                        ebd.rssi = device.rssi;
                        ebd.device = device.device;
                        ebd.scanRecord = device.scanRecord;
                        notifyDataSetChanged();
                    }
                }
            }
            // The sort runs on every call, even when nothing was added or changed.
            sortByRssi(bondedDevices);
        } else {
            if (availableDevices == null)
                availableDevices = new ArrayList<ExtendedBluetoothDevice>();

            if (!availableDevices.contains(device)) {
                availableDevices.add(device);
                notifyDataSetChanged();
            } else {
                int index = availableDevices.indexOf(device);
                if (index >= 0) {
                    ExtendedBluetoothDevice ebd = availableDevices.get(index);
                    boolean isUpdated = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Arrays.equals compares the scan record bytes element by element.
                        if (!Objects.equals(ebd.name, device.name) || !Arrays.equals(ebd.scanRecord, device.scanRecord)) {
                            isUpdated = true;
                        }
                    } else {
                        if (!ObjectsCompat.equals(ebd.name, device.name) || !ObjectsCompat.equals(ebd.scanRecord, device.scanRecord)) {
                            isUpdated = true;
                        }
                    }

                    if (isUpdated) {
                        ebd.name = device.name;
                        ebd.rssi = device.rssi;
                        ebd.device = device.device;
                        ebd.scanRecord = device.scanRecord;
                        notifyDataSetChanged();
                    }
                }
            }
            sortByRssi(availableDevices);
        }
    }

    /**
     * Clear all devices
     */
    public void clearDevices() {
        // Empties both lists without notifying the adapter; setDevices notifies after refilling.
        if (bondedDevices != null) {
            bondedDevices.clear();
        } else {
            bondedDevices = new ArrayList<ExtendedBluetoothDevice>();
        }

        if (availableDevices != null) {
            availableDevices.clear();
        } else {
            availableDevices = new ArrayList<ExtendedBluetoothDevice>();
        }
    }

    /**
     * Gets the category title or the scanned device for given position.
     *
     * @param position position
     * @return the category title or the device
     */
    public Object getItem(final int position) {
        // Example with 2 bonded devices: 0 is the bonded header, 1 and 2 are bonded devices, 3 is
        // the available header, and 4 maps to availableDevices.get(4 - 3 - 1), index 0.
        if (bondedDevices.isEmpty()) {// only show available devices
            if (position == 0) {
                return context.getString(R.string.rtksdk_scanner_subtitle_available_devices);
            } else {
                return availableDevices.get(position - 1);
            }
        } else {// bonded first, then available devices
            int bondedSize = bondedDevices.size() + 1;

            if (position == 0) {
                return context.getString(R.string.rtksdk_scanner_subtitle_bonded_devices);
            } else if (position < bondedSize) {
                return bondedDevices.get(position - 1);
            } else if (position == bondedSize) {
                return context.getString(R.string.rtksdk_scanner_subtitle_available_devices);
            } else {
                return availableDevices.get(position - bondedSize - 1);
            }
        }
    }

    /**
     * Replaces the current list of devices
     *
     * @param devices The devices list
     */
    public void setDevices(final List<ExtendedBluetoothDevice> devices) {
        clearDevices();
        if (devices != null) {
            for (final ExtendedBluetoothDevice device : devices) {
                // Devices equal to one already listed are dropped, keeping the first occurrence.
                if (device.isBonded) {
                    if (!bondedDevices.contains(device)) {
                        bondedDevices.add(device);
                    }
                } else {
                    if (!availableDevices.contains(device)) {
                        availableDevices.add(device);
                    }
                }
            }
            sortByRssi(bondedDevices);
            sortByRssi(availableDevices);
        }
        // One notification after both lists are rebuilt and sorted, also when devices is null and
        // the lists were only cleared.
        notifyDataSetChanged();
    }

    public final void sortByRssi(List<ExtendedBluetoothDevice> devices) {
        if (devices == null || devices.size() < 1)
            return;
        Collections.sort(devices, new Comparator<ExtendedBluetoothDevice>() {
            @Override
            public int compare(final ExtendedBluetoothDevice lhs, final ExtendedBluetoothDevice rhs) {
                // Sorts in descending order: comparing -40 with -70 gives -70 - (-40) = -30, which
                // is negative, so -40 sorts first.
                return rhs.getRssi() - lhs.getRssi();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ItemType.ITEM_TYPE_CATEGORY.ordinal()) {
            if (position == 0) {
                ((CategoryViewHolder) holder).titleView.setText((String) getItem(position));
            } else {
                ((CategoryViewHolder) holder).titleView.setText((String) getItem(position));
            }
        } else if (holder.getItemViewType() == ItemType.ITEM_TYPE_DEVICE.ordinal()) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            final BluetoothDevice device = ((ExtendedBluetoothDevice) getItem(position)).device;
            ExtendedBluetoothDevice extendedDevice = (ExtendedBluetoothDevice) getItem(position);
            // Stored so the click listener reports whichever device this recycled row is currently
            // bound to.
            deviceViewHolder.device = extendedDevice;

            // The shown name comes from the BluetoothDevice, not from the extended entry's name
            // field.
            final String name = device.getName();

            if (!TextUtils.isEmpty(name)) {
                deviceViewHolder.nameView.setText(name);
            } else {
                deviceViewHolder.nameView.setText(R.string.unknown_device);
            }
            deviceViewHolder.addressView.setText(device.getAddress());

            // set rssi result
            if (extendedDevice.isBonded) {
                // Bonded rows never show the signal icon.
                deviceViewHolder.rssiView.setVisibility(View.INVISIBLE);
            } else {
                int rssi = extendedDevice.rssi;
                // An rssi of exactly -1000 hides the icon instead of drawing a level.
                if (rssi != -1000) {
                    // Maps rssi -127..20 onto image level 0..100. For example, -60 gives 100 × 67
                    // / 147 = 45.58, truncated to 45. Values outside that range give levels below
                    // 0 or above 100.
                    int level = (int) (100.0f * (rssi + 127.0f) / (127.0f + 20.0f));
                    deviceViewHolder.rssiView.setImageLevel(level);
                    deviceViewHolder.rssiView.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.rssiView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (holder.getItemViewType() == ItemType.ITEM_TYPE_EMPTY.ordinal()) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A viewType other than the three ordinals leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ItemType.ITEM_TYPE_CATEGORY.ordinal()) {
            View view = inflater.inflate(R.layout.rtksdk_scanner_category, viewGroup, false);
            viewHolder = new CategoryViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_DEVICE.ordinal()) {
            View view = inflater.inflate(R.layout.rtksdk_scanner_device, viewGroup, false);
            viewHolder = new DeviceViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_EMPTY.ordinal()) {
            View view = inflater.inflate(R.layout.rtksdk_scanner_empty, viewGroup, false);
            viewHolder = new EmptyViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public ExtendedBluetoothDevice device;
        public TextView nameView;
        public TextView addressView;
        public TextView typeView;
        public ImageView rssiView;

        public DeviceViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.textview_name);
            typeView = (TextView) view.findViewById(R.id.textview_type);
            rssiView = (ImageView) view.findViewById(R.id.rssi);
            addressView = (TextView) view.findViewById(R.id.textview_address);
            // The type label is hidden on every device row and is never filled in.
            typeView.setVisibility(View.INVISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The device is read at click time, so a row that has not been bound yet
                    // ignores taps.
                    if (device != null && listener != null) {
                        listener.onDeviceSelected(device);
                    }
                }
            });
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
