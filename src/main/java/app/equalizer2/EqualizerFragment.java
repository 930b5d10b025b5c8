/*
 * Runs an equalizer screen for the connected Bluetooth device: ten vertical band sliders, an
 * on/off switch with a mask over the sliders, a reset button, and a list of stored eq entries.
 * User actions send commands through the EqModelClient singleton. The device's answers arrive in
 * eqCallback and managerCallback, which post message 0 (reload state, optionally writing the
 * selected entry back) or message 1 (write the selected entry) to uiHandler. loadEqState reads the
 * switch state and selected index from EqSyncManager and the entries from the Room database on a
 * background scheduler, then redraws on the main thread. A slider release re-encodes the gains,
 * sends them, and persists the new hex data through saveEqIndex.
 */
package app.equalizer2;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.bbpro.database.MyRoomDatabase;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.equalizer.EqModelCallback;
import com.realsil.sdk.bbpro.equalizer.EqModelClient;
import com.realsil.sdk.bbpro.model.AudioEq;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.support.base.BaseFragment;
import com.realsil.sdk.support.view.AdvVeriticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import app.zennero.EqSyncManager;
import app.equalizer.db.EqIndexDao;
import app.equalizer.db.EqIndexEntity;
import app.equalizer.db.EqIndexStatusEntity;
import command.CommandResult;
import decoration.SpacingItemDecoration;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

/**
 * Shows ten band sliders and the stored eq entries of the connected device. Device responses and
 * slider releases all end in uiHandler, which reloads state and redraws the switch, mask and list
 * on one thread.
 */
public class EqualizerFragment extends BaseFragment {
    /**
     * applyBandGains shows the first stateNum of these in order and hides the rest.
     * seekBarListener reads all ten, whether visible or not.
     */
    public AdvVeriticalSeekBar eqBand1, eqBand2, eqBand3, eqBand4,
            eqBand5, eqBand6, eqBand7, eqBand8, eqBand9, eqBand10;
    /**
     * Set in loadEqState from the stored device state. It decides whether the switch is checked,
     * the mask covers the sliders and the reset button is shown.
     */
    public boolean eqEnabled = false; // 均衡是否开启
    /**
     * Null until initGarbeTraManager first runs, and set back to null in onDestroyView.
     */
    public GarbeTraManager garbeTraManager;
    public SwitchCompat equalizerSwitch;
    public RecyclerView gainList;

    /**
     * Holds the entries and the current selection. It is created in setupGainList before the first
     * message reaches uiHandler, which relies on it being non-null.
     */
    public LanguageListAdapter gainAdapter;
    public Button resetButton;
    /**
     * Visible only while the equalizer is off, covering the sliders.
     */
    public View maskView;
    /**
     * The entry index taken from the stored state, or 0 when none is stored. loadEqState passes it
     * to setEntriesAndSelect.
     */
    public int selectedIndex;

    public EqModelClient eqClient;

    /**
     * Progress changes are ignored, so a drag sends a single command when the finger lifts rather
     * than one per step.
     */
    public AdvVeriticalSeekBar.ValueChangeListener seekBarListener = new AdvVeriticalSeekBar.ValueChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // All ten sliders are read, including hidden ones, which applyBandGains left at
            // progress 0.
            double[] gains = {
                    eqBand1.getGain(),
                    eqBand2.getGain(),
                    eqBand3.getGain(),
                    eqBand4.getGain(),
                    eqBand5.getGain(),
                    eqBand6.getGain(),
                    eqBand7.getGain(),
                    eqBand8.getGain(),
                    eqBand9.getGain(),
                    eqBand10.getGain()
            };
            // The boolean result is dropped; saveGains shows its own toast and dismisses its
            // progress on failure.
            saveGains(gains);
        }
    };

    /**
     * A null bundle leaves the fragment without arguments rather than setting a null bundle.
     */
    public static EqualizerFragment newInstance(Bundle bundle) {
        EqualizerFragment fragment = new EqualizerFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Message 0 carries a Boolean in obj that says whether the reload should write the selected
     * entry back to the device. Message 1 ignores obj.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Every sender of message 0 passes a boolean, so the unboxing cast does not
                    // fail.
                    boolean refresh = (boolean) msg.obj;
                    loadEqState(refresh);
                }
                break;
                case 1: {
                    // If nothing is selected, the progress shown by onEntrySelected must still
                    // be dismissed here.
                    EqIndexEntity indexEntity = gainAdapter.getSelectedEntry();
                    if (indexEntity != null) {
                        writeEqIndex(indexEntity);
                    } else {
                        cancelProgressBar();
                    }
                }
                break;
            }
        }
    };

    /**
     * Registered lazily by initGarbeTraManager and removed in onDestroyView.
     */
    public BumblebeeCallback managerCallback = new BumblebeeCallback() {

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo, int indicator) {
            super.onDeviceInfoChanged(deviceInfo, indicator);
            // Only indicator 13 triggers a reload, and it uses refresh false so nothing is written back
            // to the device.
            if (indicator == 13
                    && uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0, false));
            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int
                prevState, int newState) {
            super.onConnectionStateChanged(device, prevState, newState);
        }
    };

    public EqModelCallback eqCallback = new EqModelCallback() {

        // Answers enableEq. A nonzero status reloads without writing, which returns the switch and
        // mask to the stored state and dismisses the progress. A zero status first queries the eq
        // state and then reloads.
        @Override
        public void onEnableZenneRoResponse(byte status) {
            super.onEnableZenneRoResponse(status);
            if (status != 0) {
                if (uiHandler != null) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, false));
                }
            } else {
                // ack继续查询设备的均衡状态, 并同步UI
                CommandResult result = EqModelClient.getInstance().queryEqState();
                // refresh is true only when the query command returned status 0. A failed query
                // still reloads, but it writes nothing back.
                boolean refresh = result.status == 0;
                if (uiHandler != null) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, refresh));
                }
            }
        }

        // Answers disableEq and follows the same two paths as onEnableZenneRoResponse.
        @Override
        public void onDisableZenneRoResponse(byte status) {
            super.onDisableZenneRoResponse(status);
            if (status != 0) {
                if (uiHandler != null) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, false));
                }
            } else {
                // ack继续查询设备的均衡状态, 并同步UI
                CommandResult result = EqModelClient.getInstance().queryEqState();
                boolean refresh = result.status == 0;
                if (uiHandler != null) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, refresh));
                }
            }
        }

        // Part of the selection chain: onEntrySelected sends setEqIndex. On success, message 1
        // writes the selected entry's parameters, and their answer ends in a reload. On failure,
        // the reload puts the stored selection back into the list.
        @Override
        public void onSetZenneRoIndexResponse(byte status) {
            super.onSetZenneRoIndexResponse(status);
            if (status != 0) {
                if (uiHandler != null) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, false));
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(1, false));
                }
            }
        }

        // The status is not checked. Every parameter answer reloads from stored state without
        // writing, which ends the chain and dismisses the progress.
        @Override
        public void onSetZenneRoIndexParamsResponse(byte status) {
            super.onSetZenneRoIndexParamsResponse(status);
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0, false));
            }
        }

        // The reported state is stored before the reload is posted, so loadEqState reads the new
        // value rather than the old one.
        @Override
        public void onZenneRoStateReport(byte state) {
            super.onZenneRoStateReport(state);
            EqSyncManager syncManager = EqSyncManager.getInstance(getContext());
            syncManager.updateEqState(state);
            // 继续查询数据库，更新UI
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0, false));
            }
        }
    };

    /**
     * Order matters: views and listeners are set up first, and setupGainList creates gainAdapter,
     * before the initial message 0 is sent. The client is registered before that message so its
     * answers reach this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_equalizer_2, container,
                false);
        resetButton = rootView.findViewById(R.id.btnReset);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resetEqSettings();
            }
        });
        equalizerSwitch = rootView.findViewById(R.id.switch_equalizer);

        equalizerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the switch, so isChecked is the state being
                // requested, not the previous one.
                boolean enable = equalizerSwitch.isChecked();
                showProgressBar(getString(R.string.toast_processing));
                if (enable) {
                    ZLogger.v("enable eq ...");
                    CommandResult result = EqModelClient.getInstance().enableEq();
                    // With a nonzero status nothing further happens here, so the progress is
                    // dismissed and the message is shown at once.
                    if (result.status != 0) {
                        cancelProgressBar();
                        showShortToast(result.message);
                    }
                } else {
                    ZLogger.v("disenable eq ...");
                    CommandResult result = EqModelClient.getInstance().disableEq();
                    if (result.status != 0) {
                        ZLogger.d(result.toString());
                        cancelProgressBar();
                        showShortToast(result.message);
                    }
                }
            }
        });
        // Initialize SeekBars
        eqBand1 = rootView.findViewById(R.id.seekbar_1);
        eqBand2 = rootView.findViewById(R.id.seekbar_2);
        eqBand3 = rootView.findViewById(R.id.seekbar_3);
        eqBand4 = rootView.findViewById(R.id.seekbar_4);
        eqBand5 = rootView.findViewById(R.id.seekbar_5);
        eqBand6 = rootView.findViewById(R.id.seekbar_6);
        eqBand7 = rootView.findViewById(R.id.seekbar_7);
        eqBand8 = rootView.findViewById(R.id.seekbar_8);
        eqBand9 = rootView.findViewById(R.id.seekbar_9);
        eqBand10 = rootView.findViewById(R.id.seekbar_10);

        gainList = rootView.findViewById(R.id.gain_list);
        maskView = rootView.findViewById(R.id.maskView);

        eqBand1.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand2.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand3.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand4.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand5.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand6.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand7.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand8.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand9.setAdvVeriticalSeekBarListener(seekBarListener);
        eqBand10.setAdvVeriticalSeekBarListener(seekBarListener);
        setupGainList();
        // If the singleton is absent, it is initialized and fetched again. If it is still null,
        // registration is skipped.
        eqClient = EqModelClient.getInstance();
        if (eqClient == null) {
            EqModelClient.initialize(getContext());
            eqClient = EqModelClient.getInstance();
        }
        if (eqClient != null) {
            eqClient.registerCallback(eqCallback);
        }
        // The first load uses refresh true, so the selected entry is written to the device once
        // the view exists.
        uiHandler.sendMessage(uiHandler.obtainMessage(0, true));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both callbacks are removed so later responses no longer post reloads for this view. The
        // manager is dropped too, so a recreated view registers managerCallback again.
        if (garbeTraManager != null) {
            garbeTraManager.removeManagerCallback(managerCallback);
            garbeTraManager = null;
        }
        if (eqClient != null) {
            eqClient.unregisterCallback(eqCallback);
        }
    }

    /**
     * Creates the manager lazily and registers managerCallback once per view. This is first reached
     * from the worker thread in loadEqState or resetEqSettings.
     */
    public final GarbeTraManager initGarbeTraManager() {
        // The null check keeps managerCallback from being added more than once to the same
        // manager.
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(getContext());
            garbeTraManager.addManagerCallback(managerCallback);
        }
        return garbeTraManager;
    }

    public final void setupGainList() {
        // A vertical list with 8 spacing between items.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        gainList.setLayoutManager(layoutManager);
        gainList.setHasFixedSize(true);
        gainList.addItemDecoration(new SpacingItemDecoration(getContext(),
                RecyclerView.VERTICAL,
                8));
        // The adapter starts with a null list; loadEqState later fills it through
        // setEntriesAndSelect.
        gainAdapter = new LanguageListAdapter(getContext(), null);
        gainAdapter.setSelectionListener(new LanguageListAdapter.LanguageSelectionListener() {

            @Override
            public void onEntrySelected(final EqIndexEntity entity) {
                showProgressBar(getString(R.string.toast_processing));
                // Masking with 0xFF and casting keeps only the low 8 bits. For example, index 3
                // becomes 0x03, and 255 becomes the byte 0xFF (-1 as a signed byte).
                CommandResult result = EqModelClient.getInstance().setEqIndex((byte) (entity
                        .getEqIndex() & 0xFF));
                if (result.status != 0) {
                    cancelProgressBar();
                    showShortToast(result.message);
                }
            }

            @Override
            public void onDataSetChanged() {
                // Whenever the adapter reports a data change, the sliders are redrawn from its
                // current selection. displayEqIndex returns early on a null selection, which
                // leaves the sliders as they were.
                displayEqIndex(gainAdapter.getSelectedEntry());
            }
        });

        gainList.setAdapter(gainAdapter);
    }

    /**
     * reload eq settings;
     */
    public final void loadEqState(final boolean refresh) {
        // The database and EqSyncManager reads run off the main thread, and observeOn hands the
        // list to onNext on the main thread.
        Observable.create(new ObservableOnSubscribe<ArrayList<EqIndexEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<EqIndexEntity>> emitter) {
                // load current eq state
                EqSyncManager syncManager = EqSyncManager.getInstance(EqualizerFragment.this.getContext());
                EqIndexStatusEntity stateEntity = syncManager.getCurrentDeviceEqState();
                if (stateEntity != null) {
                    // Both fields are written on the worker thread and read in onNext after the
                    // hand-off to the main thread.
                    selectedIndex = stateEntity.getEqEntryIndex();
                    // Only the value 0x01 counts as enabled; any other stored state shows the
                    // equalizer as off.
                    eqEnabled = stateEntity.getEqState() == 0x01;
                } else {
                    selectedIndex = 0;
                    eqEnabled = false;
                }
                BluetoothDevice bluetoothDevice = initGarbeTraManager().getCurDevice();
                ArrayList<EqIndexEntity> indexEntities = new ArrayList<>();
                // With no connected device, an empty list is emitted (RxJava 2 refuses null).
                if (bluetoothDevice != null) {
                    EqIndexDao eqIndexDao = MyRoomDatabase.getDatabase(EqualizerFragment.this.getContext()).eqIndexDao();
                    // The cast requires getAllByAddress to return an ArrayList; any other List
                    // type would throw a ClassCastException here.
                    indexEntities = (ArrayList<EqIndexEntity>) eqIndexDao.getAllByAddress(bluetoothDevice.getAddress());
                }
                emitter.onNext(indexEntities);
            }
        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<EqIndexEntity>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ArrayList<EqIndexEntity> list) {
                        // ui related flow
                        if (eqEnabled) {
                            // Enabled means the switch is on, the mask is hidden and reset is
                            // offered. The else branch reverses all three.
                            equalizerSwitch.setChecked(true);
                            maskView.setVisibility(View.GONE);
                            resetButton.setVisibility(View.VISIBLE);
                        } else {
                            equalizerSwitch.setChecked(false);
                            maskView.setVisibility(View.VISIBLE);
                            resetButton.setVisibility(View.GONE);
                        }
                        // The selection is applied after the list is replaced, so selectedIndex
                        // refers to the new entries.
                        gainAdapter.setEntriesAndSelect(list, selectedIndex);
                        if (refresh) {
                            // write selected eq index to device
                            writeEqIndex(gainAdapter.getSelectedEntry());
                        }
                        cancelProgressBar();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Converts the entry's hex string to bytes and decodes them with the entry's sample rate. A
     * failed decode falls back to a new AudioEq, whose defaults then decide the band count and
     * gains.
     */
    public final void displayEqIndex(EqIndexEntity indexEntity) {
        if (indexEntity == null) {
            return;
        }
        byte[] bytes = DataConverter.hex2Bytes(indexEntity.getCustomizeEqData());
        AudioEq zenneRo = EqModelClient.getInstance().decodeZenneRo2(indexEntity.getSampleRate(), bytes);
        if (zenneRo == null) {
            zenneRo = new AudioEq();
        }
        ZLogger.v(zenneRo.toString());
        int stateNum = zenneRo.getStateNum();
        double[] gains = zenneRo.getGains();
        applyBandGains(stateNum, gains);
    }

    public final void applyBandGains(int stateNum, double[] gains) {
        // If gains is null or shorter than stateNum, the sliders are left unchanged. A stateNum
        // above ten uses only the first ten gains, and zero or a negative value hides every band.
        if (gains == null || gains.length < stateNum) {
            return;
        }
        // index advances only for shown bands, so band n always reads gains[n-1]. For example,
        // with stateNum 3 and gains {2.7, -1.2, 0.5}, bands 1 to 3 get progress 2, -1 and 0 (the
        // cast truncates toward zero), and bands 4 to 10 are hidden at 0.
        int index = 0;
        if (stateNum > 0) {
            eqBand1.setProgress((int) gains[index++]);
            eqBand1.setVisibility(View.VISIBLE);
        } else {
            eqBand1.setVisibility(View.GONE);
            eqBand1.setProgress(0);
        }
        if (stateNum > 1) {
            eqBand2.setProgress((int) gains[index++]);
            eqBand2.setVisibility(View.VISIBLE);
        } else {
            eqBand2.setVisibility(View.GONE);
            eqBand2.setProgress(0);
        }
        if (stateNum > 2) {
            eqBand3.setProgress((int) gains[index++]);
            eqBand3.setVisibility(View.VISIBLE);
        } else {
            eqBand3.setVisibility(View.GONE);
            eqBand3.setProgress(0);
        }
        if (stateNum > 3) {
            eqBand4.setProgress((int) gains[index++]);
            eqBand4.setVisibility(View.VISIBLE);
        } else {
            eqBand4.setVisibility(View.GONE);
            eqBand4.setProgress(0);
        }
        if (stateNum > 4) {
            eqBand5.setProgress((int) gains[index++]);
            eqBand5.setVisibility(View.VISIBLE);
        } else {
            eqBand5.setVisibility(View.GONE);
            eqBand5.setProgress(0);
        }
        if (stateNum > 5) {
            eqBand6.setProgress((int) gains[index++]);
            eqBand6.setVisibility(View.VISIBLE);
        } else {
            eqBand6.setVisibility(View.GONE);
            eqBand6.setProgress(0);
        }
        if (stateNum > 6) {
            eqBand7.setProgress((int) gains[index++]);
            eqBand7.setVisibility(View.VISIBLE);
        } else {
            eqBand7.setVisibility(View.GONE);
            eqBand7.setProgress(0);
        }
        if (stateNum > 7) {
            eqBand8.setProgress((int) gains[index++]);
            eqBand8.setVisibility(View.VISIBLE);
        } else {
            eqBand8.setVisibility(View.GONE);
            eqBand8.setProgress(0);
        }
        if (stateNum > 8) {
            eqBand9.setProgress((int) gains[index++]);
            eqBand9.setVisibility(View.VISIBLE);
        } else {
            eqBand9.setVisibility(View.GONE);
            eqBand9.setProgress(0);
        }
        if (stateNum > 9) {
            eqBand10.setProgress((int) gains[index++]);
            eqBand10.setVisibility(View.VISIBLE);
        } else {
            eqBand10.setVisibility(View.GONE);
            eqBand10.setProgress(0);
        }
    }

    /**
     * restore default values;
     */
    public final void resetEqSettings() {
        Observable.create(new ObservableOnSubscribe<ArrayList<EqIndexEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<EqIndexEntity>> emitter) {
                BluetoothDevice bluetoothDevice = initGarbeTraManager().getCurDevice();
                if (bluetoothDevice != null) {
                    EqIndexDao eqIndexDao = MyRoomDatabase.getDatabase(EqualizerFragment.this.getContext()).eqIndexDao();
                    // A null or empty result only logs the address, and no entry is touched.
                    List<EqIndexEntity> list = eqIndexDao.getAllByAddress(bluetoothDevice.getAddress());
                    if (list != null && list.size() > 0) {
                        for (EqIndexEntity item : list) {
                            item.setCustomizeEqData(item.getDefaultEqData());
                            eqIndexDao.update(item);
                        }
                    } else {
                        ZLogger.v("no eqindex exist, addr=" + bluetoothDevice.getAddress());
                    }
                }
                // Only completion is signalled; the reload is posted from onComplete, and onNext
                // is never reached.
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<EqIndexEntity>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ArrayList<EqIndexEntity> list) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        // ui related flow
                        if (uiHandler != null) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(0, true));
                        }
                    }
                });
    }

    /**
     * Returns false with no selected entry, when calculateEqData returns null, or when the command
     * is rejected. The stored data is decoded first so that calculateEqData can combine that
     * decoded eq with the new slider gains.
     */
    public final boolean saveGains(double[] gains) {
        EqIndexEntity indexEntity = gainAdapter.getSelectedEntry();
        if (indexEntity == null) {
            return false;
        }
        byte[] eqData = DataConverter.hex2Bytes(indexEntity.getCustomizeEqData());
        AudioEq zenneRo = EqModelClient.getInstance().decodeZenneRo2(indexEntity.getSampleRate(), eqData);
        ZLogger.v(String.valueOf(zenneRo));
        byte[] data = EqSyncManager.getInstance(getContext()).calculateEqData(zenneRo, gains);
        if (data == null) {
            return false;
        }
        // The command payload is one sample-rate byte followed by the encoded data. For example,
        // 20 data bytes become a 21-byte array with the sample rate at position 0.
        byte[] indexParams = new byte[data.length + 1];
        indexParams[0] = indexEntity.getSampleRate();
        System.arraycopy(data, 0, indexParams, 1, data.length);
        showProgressBar(getString(R.string.toast_processing));
        CommandResult result = EqModelClient.getInstance().setEqIndexParameter(
                (byte) (indexEntity.getEqIndex() & 0xFF), indexParams);
        if (result.status != 0) {
            cancelProgressBar();
            showShortToast(result.message);
            return false;
        }
        // Stored without the sample-rate prefix, so the next decodeZenneRo2 call sees the same
        // layout it was given.
        indexEntity.setCustomizeEqData(DataConverter.bytes2Hex(data));
        // The save runs asynchronously, so true is returned before the database update has
        // finished.
        saveEqIndex(indexEntity);
        return true;
    }

    /**
     * Resends an entry's stored data unchanged, using the same payload layout as saveGains. It
     * returns false without sending when there is no entry, no decodable data, or the command is
     * rejected.
     */
    public final boolean writeEqIndex(final EqIndexEntity indexEntity) {
        if (indexEntity == null) {
            ZLogger.v("eqIndex == null");
            cancelProgressBar();
            return false;
        }
        byte[] eqData = DataConverter.hex2Bytes(indexEntity.getCustomizeEqData());
        // Nothing is sent on this path, so the progress is dismissed here.
        if (eqData == null) {
            ZLogger.v("eqData == null");
            cancelProgressBar();
            return false;
        }
        byte[] indexParams = new byte[eqData.length + 1];
        indexParams[0] = indexEntity.getSampleRate();
        System.arraycopy(eqData, 0, indexParams, 1, eqData.length);
        showProgressBar(getString(R.string.toast_processing));
        CommandResult result = EqModelClient.getInstance().setEqIndexParameter(
                (byte) (indexEntity.getEqIndex() & 0xFF), indexParams);
        if (result.status != 0) {
            cancelProgressBar();
            showShortToast(result.message);
            return false;
        }
        // The same bytes are converted back to hex and saved, which also records this entry's
        // index as the selected one.
        indexEntity.setCustomizeEqData(DataConverter.bytes2Hex(eqData));
        saveEqIndex(indexEntity);
        return true;
    }

    /**
     * Stores the selected eq index and persists the entity, then refreshes the list. It runs on
     * loadEqState's single thread, so the reload that follows the device's answer sees this save.
     */
    public final void saveEqIndex(final EqIndexEntity indexEntity) {
        Observable.create(new ObservableOnSubscribe<ArrayList<EqIndexEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<EqIndexEntity>> emitter) {
                EqSyncManager syncManager = EqSyncManager.getInstance(EqualizerFragment.this.getContext());
                // The int index is cast to a byte, which keeps only its low 8 bits.
                syncManager.storeEntryIndex((byte) indexEntity.getEqIndex());
                EqIndexDao eqIndexDao = MyRoomDatabase.getDatabase(EqualizerFragment.this.getContext()).eqIndexDao();
                // The whole entity is written, including the hex data set by the caller.
                eqIndexDao.update(indexEntity);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<EqIndexEntity>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ArrayList<EqIndexEntity> list) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        // ui related flow
                        gainAdapter.notifyDataSetChanged();
                    }
                });
    }
}
