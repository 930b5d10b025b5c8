/*
 * Shows a ten-band equalizer for the current Bluetooth device and sends new gains when a bar is
 * released, a preset is tapped or reset is pressed. Each send runs on an io thread: it decodes the
 * stored entity's data to get frequencies and Q, combines them with the new gains into EqWrapper
 * commands, sends them through EqSyncManager, stores the first wrapper's data as hex in Room under
 * the device address, and re-reads that row into currentEq. The main thread then redraws the bars
 * from currentEq through applyEqData. Device reports reach two callback objects registered in
 * onCreateView and removed in onDestroyView. Most of them post message 0 to uiHandler, which
 * refreshes the index row, cancels the progress bar and reloads the bars from the database.
 */
package app.equalizer;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.bbpro.database.MyRoomDatabase;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.equalizer.EqModelCallback;
import com.realsil.sdk.bbpro.equalizer.EqModelClient;
import com.realsil.sdk.bbpro.equalizer.EqWrapper;
import com.realsil.sdk.bbpro.model.AudioEq;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.support.base.BaseFragment;
import com.realsil.sdk.support.view.AdvVeriticalSeekBar;

import app.zennero.EqSyncManager;
import app.config.AppPref;
import app.equalizer.db.RealtimeEqDao;
import app.equalizer.db.RealtimeEqEntity;

import command.CommandResult;

import androidx.fragment.app.FragmentTransaction;

import widget.ClickListener;
import decoration.SpacingItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are bound in onCreateView, and every handler below touches them, so callbacks must only
 * run while the view exists.
 */
public class EqualizerFragment extends BaseFragment {

    /**
     * Created on the first click of the index row and reused afterwards with the same pick
     * listener.
     */
    private EqIndexDialog eqIndexDialog;
    private RelativeLayout dspIndexLayout;
    private TextView eqIndexText;
    /**
     * Its visibility is set only by refreshIndexView, from bits 9 and 10 of the stored index.
     */
    private View maskView;

    /**
     * Bars 1 to 10 map to gain array slots 0 to 9, both when reading gains to send and when
     * writing decoded gains back.
     */
    private AdvVeriticalSeekBar gainBar1;
    private AdvVeriticalSeekBar gainBar2;
    private AdvVeriticalSeekBar gainBar3;
    private AdvVeriticalSeekBar gainBar4;
    private AdvVeriticalSeekBar gainBar5;
    private AdvVeriticalSeekBar gainBar6;
    private AdvVeriticalSeekBar gainBar7;
    private AdvVeriticalSeekBar gainBar8;
    private AdvVeriticalSeekBar gainBar9;
    private AdvVeriticalSeekBar gainBar10;

    private Button resetButton;
    private RecyclerView presetList;

    /**
     * Null until getOrCreateGarbeTraManager first runs, and set back to null in onDestroyView.
     */
    private GarbeTraManager garbeTraManager;

    private EqModelClient eqModelClient;

    private EqPresetAdapter presetAdapter;

    /**
     * The last row read from the database for the current device. It supplies sample rate,
     * frequencies and Q when new gains are sent. It is written on the main thread by applyEqData
     * and on io threads by the send methods.
     */
    private RealtimeEqEntity currentEq;

    /**
     * The progress bar shown here stays up on success. It is cancelled later by message 0 once the
     * device reports its index, or directly in onSetZenneRoIndexResponse if the set fails.
     */
    private final EqIndexDialog.EqIndexPickListener onIndexSelectedListener = eqIndex -> {
        eqIndexText.setText(eqIndex.nickName);
        ZLogger.v("select eqIndex:" + eqIndex);
        showProgressBar(R.string.toast_processing);

        // A status of 0 only means the command was accepted. The device's answer comes later
        // through onSetZenneRoIndexResponse.
        CommandResult result = EqModelClient.getInstance().setZenneRoSettingIndex(eqIndex.index);
        if (result.status != 0) {
            cancelProgressBar();
            showShortToast(result.message);
        } else {
            // Preferences still hold the previous index at this point, so the label is rewritten
            // from that value until onZenneRoIndexReport stores the new one and message 0
            // refreshes again.
            refreshIndexView();
        }
    };

    /**
     * Progress changes during a drag are ignored, so a single command is sent per release rather
     * than one per step.
     */
    private final AdvVeriticalSeekBar.ValueChangeListener gainChangeListener =
            new AdvVeriticalSeekBar.ValueChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // All ten bars are read, whatever band count the device's stored data reports.
                    double[] outGains = new double[]{
                            gainBar1.getGain(),
                            gainBar2.getGain(),
                            gainBar3.getGain(),
                            gainBar4.getGain(),
                            gainBar5.getGain(),
                            gainBar6.getGain(),
                            gainBar7.getGain(),
                            gainBar8.getGain(),
                            gainBar9.getGain(),
                            gainBar10.getGain()
                    };
                    applyGainsToDevice(outGains);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress) {
                }
            };

    /**
     * Decodes CustomizeEqData1 with the entity's sample rate and pushes the gains onto the bars. A
     * null entity leaves both the bars and currentEq untouched. Data that fails to decode falls
     * back to a default AudioEq.
     */
    private void applyEqData(RealtimeEqEntity realtimeEqEntity) {
        if (realtimeEqEntity == null) {
            return;
        }
        currentEq = realtimeEqEntity;
        AudioEq zenneRo = EqModelClient.getInstance().decodeZenneRo2(realtimeEqEntity.getSampleRate(),
                DataConverter.hex2Bytes(realtimeEqEntity.getCustomizeEqData1()));
        if (zenneRo == null) {
            zenneRo = new AudioEq();
        }

        ZLogger.v(zenneRo.toString());
        setGainBars(zenneRo.getStateNum(), zenneRo.getGains());
    }

    /**
     * Writes the first stateNum gains to bars in order, and leaves bars past stateNum as they
     * were. If the array is null or shorter than stateNum, nothing changes. For example, stateNum
     * 5 with gains {3.7, -2.2, 0, 1, 4} sets bars 1 to 5 to 3, -2, 0, 1, 4, because the int cast
     * truncates toward zero. A stateNum above 10 still sets only ten bars.
     */
    private void setGainBars(int stateNum, double[] outGains) {
        if (outGains == null || outGains.length < stateNum) {
            return;
        }
        // i always equals the bar number minus one, so gain slots are consumed without gaps.
        int i = 0;
        if (stateNum > 0) {
            gainBar1.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 1) {
            gainBar2.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 2) {
            gainBar3.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 3) {
            gainBar4.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 4) {
            gainBar5.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 5) {
            gainBar6.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 6) {
            gainBar7.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 7) {
            gainBar8.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 8) {
            gainBar9.setProgress((int) outGains[i]);
            i += 1;
        }
        if (stateNum > 9) {
            gainBar10.setProgress((int) outGains[i]);
        }
    }

    /**
     * Runs on the main thread, from message 0 and from the index picker. When the feature is
     * unsupported, both the index row and the mask are hidden.
     */
    private void refreshIndexView() {
        if (EqModelClient.getInstance().isEqIndexFeatureSupported()) {
            // The index shown is the one saved in preferences by onZenneRoIndexReport, not one
            // read from the device here.
            int currentIndex = AppPref.getInstance().getEqIndexValue();
            ZLogger.v("currentIndex=" + currentIndex);
            dspIndexLayout.setVisibility(View.VISIBLE);
            eqIndexText.setText(EqIndexHelper.getNameResId(currentIndex));

            // The mask is hidden only when bit 9 (0x200) or bit 10 (0x400) of the stored index is
            // set. For example, index 0x0201 hides it and 0x0001 shows it. The same two-bit test
            // in onZenneRoIndexReport decides whether gains are pushed from the database.
            if ((currentIndex & (1 << 9)) == (1 << 9) || (currentIndex & (1 << 10)) == (1 << 10)) {
                maskView.setVisibility(View.GONE);
            } else {
                maskView.setVisibility(View.VISIBLE);
            }
        } else {
            dspIndexLayout.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. Only
     * message 0 is handled, and other values are dropped.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The index view is refreshed before the database reload, so the mask and label
                // already match the stored index when the bars are redrawn.
                case 0:
                    refreshIndexView();
                    cancelProgressBar();
                    queryCurrentEq();
                    break;
            }
        }
    };

    /**
     * Looks up the row for the current device's address on an io thread and hands it to
     * applyEqData on the main thread. With no current device the lookup is skipped and null is
     * emitted.
     */
    private void queryCurrentEq() {
        Observable
                .create(new ObservableOnSubscribe<RealtimeEqEntity>() {
                    @Override
                    public void subscribe(ObservableEmitter<RealtimeEqEntity> emitter) {
                        RealtimeEqEntity realtimeEqEntity = null;

                        BluetoothDevice bluetoothDevice = getOrCreateGarbeTraManager().getCurDevice();
                        if (bluetoothDevice != null) {
                            RealtimeEqDao realtimeEqDao = MyRoomDatabase.getDatabase(getContext()).realtimeEqDao();
                            realtimeEqEntity = realtimeEqDao.getByAddress(bluetoothDevice.getAddress());
                        }

                        emitter.onNext(realtimeEqEntity);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RealtimeEqEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RealtimeEqEntity realtimeEqEntity) {
                        applyEqData(realtimeEqEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * This is created lazily on first use, so the callback is registered once per view.
     * onDestroyView removes it only if the manager was ever created.
     */
    private GarbeTraManager getOrCreateGarbeTraManager() {
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(getContext());
            // Every call site is inside an Observable body, so this check-and-create runs on an io
            // thread. The callback is added only when the manager is created, so later calls add
            // no second registration.
            garbeTraManager.addManagerCallback(beeCallback);
        }
        return garbeTraManager;
    }

    /**
     * Only infoTypeDef 13 is acted on. The connection change is passed to super only.
     */
    private final BumblebeeCallback beeCallback = new BumblebeeCallback() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice bluetoothDevice, int prevState, int newState) {
            super.onConnectionStateChanged(bluetoothDevice, prevState, newState);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo, int infoTypeDef) {
            super.onDeviceInfoChanged(deviceInfo, infoTypeDef);
            switch (infoTypeDef) {
                case 13:
                    if (uiHandler != null) {
                        // The Boolean attached here is not read by handleMessage. Only the what
                        // value 0 matters.
                        uiHandler.sendMessage(uiHandler.obtainMessage(0, Boolean.FALSE));
                    }
                    break;
            }
        }
    };

    /**
     * Every callback except onSetZenneRoIndexResponse ends by posting message 0, which moves the
     * view work onto uiHandler's thread.
     */
    private final EqModelCallback eqCallback = new EqModelCallback() {
        @Override
        public void onZenneRoIndexReport(short eqIndex, short nickNameBitmap) {
            super.onZenneRoIndexReport(eqIndex, nickNameBitmap);
            // Both values are stored before message 0 is posted, because refreshIndexView reads
            // them back from preferences.
            AppPref.getInstance().setEqIndexValue(eqIndex);
            AppPref.getInstance().setEqIndexFlags(nickNameBitmap);
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0));
            }
            // Same bit test as refreshIndexView. For example, eqIndex 0x0401 has bit 10 set, so
            // the stored gains for this device are reloaded and sent again, while 0x0001 leaves
            // the device as it is.
            if ((eqIndex & (1 << 9)) == (1 << 9) || (eqIndex & (1 << 10)) == (1 << 10)) {
                syncGainsFromDb();
            }
        }

        @Override
        public void onDspZenneRoReport(byte channel, byte[] data) {
            super.onDspZenneRoReport(channel, data);

            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0));
            }
        }

        @Override
        public void onGetZenneRoIndexResponse(byte status) {
            super.onGetZenneRoIndexResponse(status);
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0));
            }
        }

        @Override
        public void onGetZenneRoResponse(byte status) {
            super.onGetZenneRoResponse(status);

            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0));
            }
        }

        @Override
        public void onSetZenneRoIndexResponse(byte status) {
            // A status of 0 asks the device for its index again. The reply arrives through
            // onZenneRoIndexReport, whose message 0 cancels the progress bar. On failure no
            // message follows, so the progress bar is cancelled here on the UI thread.
            super.onSetZenneRoIndexResponse(status);
            if (status == 0) {
                EqModelClient.getInstance().getZenneRoSettingIndex();
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressBar();
                    }
                });
            }
        }

        @Override
        public void onSetZenneRoResponse(byte status) {
            super.onSetZenneRoResponse(status);
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0));
            }
        }
    };

    /**
     * With null args no arguments are set, and the fragment keeps the default.
     */
    public static EqualizerFragment newInstance(Bundle args) {
        EqualizerFragment fragment = new EqualizerFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inherited from BaseFragment, which makes the inflated view available to its
        // helpers.
        rootView = inflater.inflate(R.layout.fragment_equalizer, container, false);

        dspIndexLayout = rootView.findViewById(R.id.rl_dsp_index);
        // The dialog opens only when the index feature is supported. It is shown through the child
        // fragment manager under a fixed tag.
        dspIndexLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View v) {
                super.onViewClicked(v);
                if (EqModelClient.getInstance().isEqIndexFeatureSupported()) {
                    if (eqIndexDialog == null) {
                        eqIndexDialog = EqIndexDialog.newInstance(null, onIndexSelectedListener);
                    }
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    eqIndexDialog.show(fragmentTransaction, "EqIndexDialogFragment");
                }
            }
        });
        eqIndexText = rootView.findViewById(R.id.text_eq_index);
        maskView = rootView.findViewById(R.id.view_mask);

        gainBar1 = rootView.findViewById(R.id.seekbar_1);
        gainBar2 = rootView.findViewById(R.id.seekbar_2);
        gainBar3 = rootView.findViewById(R.id.seekbar_3);
        gainBar4 = rootView.findViewById(R.id.seekbar_4);
        gainBar5 = rootView.findViewById(R.id.seekbar_5);
        gainBar6 = rootView.findViewById(R.id.seekbar_6);
        gainBar7 = rootView.findViewById(R.id.seekbar_7);
        gainBar8 = rootView.findViewById(R.id.seekbar_8);
        gainBar9 = rootView.findViewById(R.id.seekbar_9);
        gainBar10 = rootView.findViewById(R.id.seekbar_10);

        resetButton = rootView.findViewById(R.id.button_reset);
        presetList = rootView.findViewById(R.id.gain_list);

        // All ten bars share one listener, so releasing any one of them sends all ten gains
        // together.
        gainBar1.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar2.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar3.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar4.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar5.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar6.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar7.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar8.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar9.setAdvVeriticalSeekBarListener(gainChangeListener);
        gainBar10.setAdvVeriticalSeekBarListener(gainChangeListener);
        resetButton.setOnClickListener((view)-> resetToDefaultEq());

        initPresetList();

        // If no instance exists yet, the client is initialized with this context and fetched
        // again. If it is still null, no callback is registered, but message 0 below is still
        // posted.
        eqModelClient = EqModelClient.getInstance();
        if (eqModelClient == null) {
            EqModelClient.initialize(getContext());
            eqModelClient = EqModelClient.getInstance();
        }
        if (eqModelClient != null) {
            eqModelClient.registerCallback(eqCallback);
        }
        // The message is queued, so it runs after onCreateView returns and all views are bound. It
        // shows the index row and loads the saved gains.
        uiHandler.sendMessage(uiHandler.obtainMessage(0));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both callbacks are removed here so device reports no longer reach views that have been
        // released. The manager is dropped too, so a recreated view registers the callback again.
        if (garbeTraManager != null) {
            garbeTraManager.removeManagerCallback(beeCallback);
            garbeTraManager = null;
        }
        if (eqModelClient != null) {
            // The client reference is kept. The next onCreateView fetches it again and registers
            // the callback anew.
            eqModelClient.unregisterCallback(eqCallback);
        }
    }

    /**
     * Runs after an index report with bit 9 or 10 set. It reads the saved row, redraws the bars,
     * then sends that row's gains back to the device.
     */
    private void syncGainsFromDb() {
        Observable.create(new ObservableOnSubscribe<RealtimeEqEntity>() {
                    @Override
                    public void subscribe(ObservableEmitter<RealtimeEqEntity> emitter) {
                        RealtimeEqEntity realtimeEqEntity = null;

                        BluetoothDevice bluetoothDevice = getOrCreateGarbeTraManager().getCurDevice();
                        if (bluetoothDevice != null) {
                            RealtimeEqDao realtimeEqDao = MyRoomDatabase.getDatabase(getContext()).realtimeEqDao();
                            realtimeEqEntity = realtimeEqDao.getByAddress(bluetoothDevice.getAddress());
                        }

                        emitter.onNext(realtimeEqEntity);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RealtimeEqEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RealtimeEqEntity realtimeEqEntity) {
                        // applyEqData already stores the entity in currentEq, and
                        // applyGainsToDevice later decodes currentEq again for frequencies and Q.
                        applyEqData(realtimeEqEntity);
                        if (realtimeEqEntity != null) {
                            currentEq = realtimeEqEntity;
                            AudioEq zenneRo = EqModelClient.getInstance().decodeZenneRo2(realtimeEqEntity.getSampleRate(),
                                    DataConverter.hex2Bytes(realtimeEqEntity.getCustomizeEqData1()));
                            if (zenneRo == null) {
                                zenneRo = new AudioEq();
                            }

                            ZLogger.v(zenneRo.toString());
                            // The number of gains sent is whatever the decoded data holds. A null
                            // row sends nothing.
                            applyGainsToDevice(zenneRo.getGains());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the given gains, keeping the frequencies, Q and global gain decoded from currentEq. On
     * failure the progress bar is cancelled and a toast is shown. On success the bars are redrawn,
     * but nothing here cancels the progress bar; message 0 in uiHandler does that.
     */
    private void applyGainsToDevice(double[] outGains) {
        showProgressBar(getString(R.string.toast_processing));
        Observable
                .create(new ObservableOnSubscribe<CommandResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<CommandResult> emitter) {
                        AudioEq zenneRo = null;

                        // With no currentEq, or data that does not decode, the frequencies and Q
                        // come from a default AudioEq.
                        if (currentEq != null) {
                            zenneRo = EqModelClient.getInstance().decodeZenneRo2(currentEq.getSampleRate(),
                                    DataConverter.hex2Bytes(currentEq.getCustomizeEqData1()));
                        }
                        if (zenneRo == null) {
                            zenneRo = new AudioEq();
                        }

                        ZLogger.v("realtime: " + zenneRo.toString());
                        // The gain array may be longer than stateNum. Bars always supply ten
                        // values, and a preset supplies its own array.
                        List<EqWrapper> eqWrappers = EqModelClient.getInstance().calculateEqWrapper(
                                zenneRo.getGlobalGain(),
                                zenneRo.getStateNum(),
                                outGains,
                                zenneRo.getFreq(),
                                zenneRo.getQ());
                        // A status of 0 is the only success value checked here and in onNext.
                        CommandResult result = EqSyncManager.getInstance(getContext()).applyEqList(eqWrappers);
                        BluetoothDevice bluetoothDevice = getOrCreateGarbeTraManager().getCurDevice();
                        if (bluetoothDevice != null) {
                            RealtimeEqDao realtimeEqDao = MyRoomDatabase.getDatabase(getContext()).realtimeEqDao();
                            RealtimeEqEntity realtimeEqEntity = realtimeEqDao.getByAddress(bluetoothDevice.getAddress());
                            if (0 == result.status) {
                                // Only the first wrapper's data is stored, as a hex string.
                                String hexData = DataConverter.bytes2Hex(eqWrappers.get(0).eqData);
                                if (realtimeEqEntity == null) {
                                    // A new row is built from the address, the byte 0x03 and the
                                    // same hex string three times.
                                    realtimeEqEntity = new RealtimeEqEntity(bluetoothDevice.getAddress(),
                                            (byte) 0x03,
                                            hexData,
                                            hexData,
                                            hexData);
                                    realtimeEqDao.insert(realtimeEqEntity);
                                } else {
                                    // Only CustomizeEqData1 is replaced, so the default data
                                    // stored in the row survives for resetToDefaultEq.
                                    realtimeEqEntity.setCustomizeEqData1(hexData);
                                    realtimeEqDao.update(realtimeEqEntity);
                                }
                            }
                            // currentEq is re-read even when sending failed, so it always matches
                            // the database row while a device is present.
                            currentEq = realtimeEqDao.getByAddress(bluetoothDevice.getAddress());
                        }

                        emitter.onNext(result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommandResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommandResult commandResult) {
                        if (commandResult.status != 0) {
                            cancelProgressBar();
                            showShortToast(commandResult.message);
                        } else {
                            // Bars are redrawn from the stored, decoded data, so they show what
                            // was saved rather than the raw slider positions.
                            applyEqData(currentEq);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressBar();
                        showShortToast(e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds a vertical list of eight presets spaced by 8. Tapping one sends its gain array
     * through applyGainsToDevice, the same path as a bar release.
     */
    private void initPresetList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        presetList.setLayoutManager(layoutManager);
        presetList.setHasFixedSize(true);
        presetList.addItemDecoration(new SpacingItemDecoration(getContext(), RecyclerView.VERTICAL, 8));

        ArrayList<EqPreset> eqPresetList = new ArrayList<>();
        eqPresetList.add(new EqPreset("Flat", EqPreset.ZERO_GAINS, R.mipmap.ic_eq_flat));
        eqPresetList.add(new EqPreset("Acoustic", EqPreset.PRESET_1, R.mipmap.ic_eq_acoustic));
        eqPresetList.add(new EqPreset("Bass Booster", EqPreset.PRESET_2, R.mipmap.ic_eq_bass_booster));
        eqPresetList.add(new EqPreset("Bass Reducer", EqPreset.PRESET_3, R.mipmap.ic_eq_bass_reducer));
        eqPresetList.add(new EqPreset("Classical", EqPreset.PRESET_4, R.mipmap.ic_eq_classical));
        eqPresetList.add(new EqPreset("Hip-Hop", EqPreset.PRESET_5, R.mipmap.ic_eq_hip_hop));
        eqPresetList.add(new EqPreset("Jazz", EqPreset.PRESET_6, R.mipmap.ic_eq_jazz));
        eqPresetList.add(new EqPreset("Rock", EqPreset.PRESET_7, R.mipmap.ic_eq_r_b));

        presetAdapter = new EqPresetAdapter(getContext(), eqPresetList);
        presetAdapter.setPresetListener(new EqPresetAdapter.PresetClickListener() {
            @Override
            public void onPresetSelected(EqPreset preset) {
                applyGainsToDevice(preset.gains);
            }
        });

        presetList.setAdapter(presetAdapter);
    }

    /**
     * Decodes DefaultEqData instead of CustomizeEqData1 and sends the whole decoded AudioEq, with
     * its own gains. If that yields no wrappers, a CommandResult with status 1 is emitted and
     * shown as a failure toast.
     */
    private void resetToDefaultEq() {
        showProgressBar(getString(R.string.toast_processing));
        Observable
                .create(new ObservableOnSubscribe<CommandResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<CommandResult> emitter) {
                        AudioEq zenneRo = null;

                        if (currentEq != null) {
                            ZLogger.v(String.format("DefaultEqData: 0x%02X: %s", currentEq.getSampleRate(), currentEq.getDefaultEqData()));
                            zenneRo = EqModelClient.getInstance().decodeZenneRo2(currentEq.getSampleRate(),
                                    DataConverter.hex2Bytes(currentEq.getDefaultEqData()));
                        }
                        if (zenneRo == null) {
                            zenneRo = new AudioEq();
                            ZLogger.v("new realtime: " + zenneRo.toString());
                        } else {
                            ZLogger.v("realtime: " + zenneRo.toString());
                        }

                        CommandResult result = null;
                        // This overload takes the decoded AudioEq as a whole, so no gains from the
                        // bars are involved.
                        List<EqWrapper> eqWrappers = EqModelClient.getInstance().calculateEqWrapper(zenneRo);
                        if (eqWrappers != null && eqWrappers.size() > 0) {
                            result = EqSyncManager.getInstance(getContext()).applyEqList(eqWrappers);
                            // The database is touched only after a successful send and while a
                            // device is present. Otherwise currentEq stays as it was.
                            if (0 == result.status) {
                                BluetoothDevice bluetoothDevice = getOrCreateGarbeTraManager().getCurDevice();
                                if (bluetoothDevice != null) {
                                    RealtimeEqDao realtimeEqDao = MyRoomDatabase.getDatabase(getContext()).realtimeEqDao();
                                    String hexData = DataConverter.bytes2Hex(eqWrappers.get(0).eqData);
                                    RealtimeEqEntity realtimeEqEntity = realtimeEqDao.getByAddress(bluetoothDevice.getAddress());
                                    if (realtimeEqEntity == null) {
                                        realtimeEqEntity = new RealtimeEqEntity(bluetoothDevice.getAddress(),
                                                (byte) 0x03,
                                                hexData,
                                                hexData,
                                                hexData);
                                        realtimeEqDao.insert(realtimeEqEntity);
                                    } else {
                                        // Unlike applyGainsToDevice, both custom data fields are
                                        // overwritten here, so the reset replaces both stored
                                        // slots.
                                        realtimeEqEntity.setCustomizeEqData1(hexData);
                                        realtimeEqEntity.setCustomizeEqData2(hexData);
                                        realtimeEqDao.update(realtimeEqEntity);
                                    }

                                    currentEq = realtimeEqDao.getByAddress(bluetoothDevice.getAddress());
                                }
                            }
                        } else {
                            result = new CommandResult(1);
                        }

                        emitter.onNext(result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommandResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommandResult commandResult) {
                        // The status 1 result built above arrives here as a failure, like a failed
                        // send.
                        if (commandResult.status != 0) {
                            cancelProgressBar();
                            showShortToast(commandResult.message);
                        } else {
                            // refresh ui
                            applyEqData(currentEq);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressBar();
                        showShortToast(e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
