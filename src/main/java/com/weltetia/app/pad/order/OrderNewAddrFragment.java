/*
 * A form for adding or editing a saved address: name, phone, cascading province, city, area and
 * town pickers, a detail line and a zip. After inflation it reads the mode from its arguments. A
 * posted runnable then binds the views, pre-fills them from the stored address and starts the
 * first load through the FillingOrderController. The controller answers through one
 * FillingOrderListener whose fill callbacks update views via post, and each picker choice requests
 * the next level and resets those below it. Pressing done validates the form, copies it into
 * orderInfo's CommAddr and submits it; the reply shows a toast, leaves the screen on success and
 * flags a refresh for onBackPressed.
 */
package com.weltetia.app.pad.order;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.CommAddr;
import com.weltetia.common.entity.DistrictInfo;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JDStringUtils;
import com.weltetia.common.utils.ui.DialogController;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;

/**
 * Reads and writes orderInfo.getUserInfo().getCommAddr() at each step rather than holding its own
 * copy, so a picker choice changes that shared object at once, before done is pressed.
 */
public class OrderNewAddrFragment extends MyActivity implements View.OnClickListener {
    private static final String TAG = "OrderNewAddrFragment";
    private FillingOrderController orderController;
    private View allView;
    private FillingOrderListener orderListener;
    private OrderInfo orderInfo;

    public OrderNewAddrFragment(FillingOrderController orderController) {
        this.orderController = orderController;
        // The OrderInfo is taken once here; every later read of the stored address, the region
        // lists and the address list goes through this reference.
        this.orderInfo = orderController.getOrderInfo();
    }

    /**
     * 0 opens the form for a new address and 1 for editing; it stays -1 until doArgments reads it,
     * and any other value leaves the title unset and requests nothing.
     */
    private int newOrEdit = -1;
    private EditText newAddrNameText, newAddrPhoneText, newAddrProvinceText, newAddrWhereText, newAddrZipText;
    private TextView newAddrCityText, newAddrAreaText, newAddrTownText;
    private ImageView provinceImage, cityImage, areaImage, townImage;
    /**
     * Index into the currently loaded list last picked for each level, with -1 meaning none yet.
     * The province value also gates checkInput, and a change at one level resets the levels below
     * it to -1.
     */
    private int provinceLastSelIndex = -1;
    private int cityLastSelIndex = -1;
    private int areaLastSelIndex = -1;
    private int townLastSelIndex = -1;
    /**
     * Set once an add or update reply arrives, whether it succeeded or not, and handed back
     * through onBackPressed so the previous screen can tell whether to reload.
     */
    private boolean isNeedRefresh = false;
    private RelativeLayout loadingView;

    @Override
    protected View realCreateViewMethod(LayoutInflater inflater,
                                        ViewGroup container) {
        // The inflated root is kept in allView, and all later findViewById calls search it.
        allView = InflateUtil.inflate(R.layout.order_new_addr_fragment, null, false);
        doArgments();
        loadingViewInit(allView);

        // Views are bound, filled and the first request sent inside this runnable, so every view
        // field except loadingView stays null until it runs; onDispatchTouchEvent guards against
        // that.
        post(new Runnable() {
            @Override
            public void run() {
                initViews();
                setData();
                loadData();
            }
        }, 200);
        return allView;
    }

    private void loadingViewInit(View view) {
        // Looked up through allView rather than the parameter, which is the same object here; it
        // starts visible, and the listener's onStart and onFinish toggle it afterwards.
        loadingView = (RelativeLayout) allView.findViewById(R.id.new_addr_loading);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void doArgments() {
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, so without this argument the form opens in
        // new mode.
        newOrEdit = bundle.getInt("new_or_eidt_addr");
    }

    private void initViews() {
        TextView title = (TextView) allView.findViewById(R.id.common_title);
        // The title follows the mode; for a value other than 0 or 1 it keeps the layout's text.
        if (newOrEdit == 0) {
            title.setText(getString(R.string.new_addr_info));
        } else if (newOrEdit == 1) {
            title.setText(getString(R.string.eidt_addr_info));
        }
        // The back icon and the layout around it both reach back() through onClick.
        ImageView backBtn = (ImageView) allView.findViewById(R.id.common_back_btn);
        RelativeLayout leftLayout = (RelativeLayout) allView.findViewById(R.id.common_back_layout);
        backBtn.setOnClickListener(this);
        leftLayout.setOnClickListener(this);

        Button doneBtn = (Button) allView.findViewById(R.id.new_addr_done_btn);
        doneBtn.setOnClickListener(this);


        // All four picker icons start disabled; the fill callbacks enable each one once its list
        // or saved name has arrived.
        provinceImage = (ImageView) allView.findViewById(R.id.new_addr_province_select);
        provinceImage.setEnabled(false);
        provinceImage.setOnClickListener(this);

        cityImage = (ImageView) allView.findViewById(R.id.new_addr_city_select);
        cityImage.setEnabled(false);
        cityImage.setOnClickListener(this);

        areaImage = (ImageView) allView.findViewById(R.id.new_addr_area_select);
        areaImage.setEnabled(false);
        areaImage.setOnClickListener(this);

        townImage = (ImageView) allView.findViewById(R.id.new_addr_town_select);
        townImage.setEnabled(false);
        townImage.setOnClickListener(this);

        newAddrNameText = (EditText) allView.findViewById(R.id.new_addr_name_edit_text);
        newAddrPhoneText = (EditText) allView.findViewById(R.id.new_addr_phone_edit_text);

        newAddrProvinceText = (EditText) allView.findViewById(R.id.new_addr_province);
        // Android calls an OnTouchListener only on an enabled view, so this does nothing until
        // fillProvincesAddr enables the field. Returning true consumes every touch, and only
        // ACTION_DOWN opens the picker, so one tap opens one dialog.
        newAddrProvinceText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    provinceImageClick();
                }
                return true;
            }
        });
        // Because the field is not focusable it never takes the keyboard; its text is set only by
        // the picker or by fillProvincesAddr.
        newAddrProvinceText.setEnabled(false);
        newAddrProvinceText.setFocusable(false);


        // City, area and town are plain TextViews routed through onClick; while disabled they do
        // not fire clicks, so each stays inert until a fill callback enables it.
        newAddrCityText = (TextView) allView.findViewById(R.id.new_addr_city);
        newAddrCityText.setOnClickListener(this);
        newAddrCityText.setEnabled(false);

        newAddrAreaText = (TextView) allView.findViewById(R.id.new_addr_area);
        newAddrAreaText.setOnClickListener(this);
        newAddrAreaText.setEnabled(false);

        newAddrTownText = (TextView) allView.findViewById(R.id.new_addr_town);
        newAddrTownText.setOnClickListener(this);
        newAddrTownText.setEnabled(false);

        newAddrWhereText = (EditText) allView.findViewById(R.id.new_addr_where_edit_text);
        newAddrZipText = (EditText) allView.findViewById(R.id.new_addr_zip_edit_text);
        OrderUtil.softInputHideEdit();
    }

    private void setData() {
        orderListener = getOrderListener();
        // Only edit mode pre-fills; an empty saved value leaves that field's current text in
        // place.
        if (newOrEdit == 1) {
            CommAddr commAddr = orderInfo.getUserInfo().getCommAddr();
            if (commAddr != null) {
                String name = commAddr.getUserName();
                if (!TextUtils.isEmpty(name)) {
                    newAddrNameText.setText(name);
                }
                String phone = commAddr.getMobile();
                if (!TextUtils.isEmpty(phone)) {
                    newAddrPhoneText.setText(phone);
                }
                String zip = commAddr.getZip();
                if (!TextUtils.isEmpty(zip)) {
                    newAddrZipText.setText(zip);
                }

                // Runs here with whatever region names the address already holds; fillTownsAddr
                // runs it again after the lists load.
                setAddrWhere(commAddr);
            }

        }
    }

    private void loadData() {
        // New mode calls onGetProvinceOnly and edit mode calls onGetProvince. In both cases the
        // results come back through orderListener, which setData must have built first, so setData
        // runs before this in the posted runnable.
        if (newOrEdit == 0) {
            orderController.onGetProvinceOnly(orderListener);
        } else if (newOrEdit == 1) {
            orderController.onGetProvince(orderListener);
        }
    }

    private FillingOrderListener getOrderListener() {
        // The fill and result callbacks wrap their view work in post, so those updates go through
        // the same queue as initViews; onStart and onFinish change the loading view directly.
        return new FillingOrderListener() {

            @Override
            public void onStart() {
                changeVisibility(loadingView, View.VISIBLE);
            }

            @Override
            public void onFinish() {
                changeVisibility(loadingView, View.GONE);
            }

            @Override
            public void fillProvincesAddr() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        newAddrProvinceText.setEnabled(true);
                        // In edit mode the saved province name is shown and its index cached
                        // through getProvinceIndex, which lets checkInput pass without the user
                        // reopening the picker.
                        if (newOrEdit == 1) {
                            newAddrProvinceText.setText(orderInfo.getUserInfo()
                                    .getCommAddr().getProvinceName());
                            ArrayList<DistrictInfo.AddressItem> itemList = orderInfo.getServerProvincesInfo().getAllAddressItem();
                            provinceLastSelIndex = getProvinceIndex(itemList);
                        }
                        provinceImage.setEnabled(true);
                    }
                });
            }

            @Override
            public void fillCitysAddr() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty saved city name enables the city field and its icon and
                        // shows that name; otherwise both stay disabled.
                        if (!TextUtils.isEmpty(orderInfo.getUserInfo()
                                .getCommAddr().getCityName())) {
                            newAddrCityText.setEnabled(true);
                            newAddrCityText.setText(orderInfo
                                    .getUserInfo().getCommAddr()
                                    .getCityName());
                            cityImage.setEnabled(true);
                        } else {
                            cityImage.setEnabled(false);
                            newAddrCityText.setEnabled(false);
                        }
                    }
                });

            }

            @Override
            public void fillAreasAddr() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Same rule as the city: the area field and its icon are enabled only when
                        // a saved area name exists.
                        if (!TextUtils.isEmpty(orderInfo.getUserInfo()
                                .getCommAddr().getAreaName())) {
                            newAddrAreaText.setEnabled(true);
                            newAddrAreaText.setText(orderInfo.getUserInfo()
                                    .getCommAddr().getAreaName());
                            areaImage.setEnabled(true);
                        } else {
                            areaImage.setEnabled(false);
                            newAddrAreaText.setEnabled(false);
                        }
                    }
                });


            }

            @Override
            public void fillTownsAddr() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The detail text is derived again here because the town is the last part
                        // of the region prefix that setAddrWhere cuts off.
                        CommAddr commAddr = orderInfo.getUserInfo().getCommAddr();
                        setAddrWhere(commAddr);
                        String townName = commAddr.getTownName();
                        // With a town, the row is shown and enabled; without one the whole town
                        // row is hidden, leaving only three pickers.
                        if (!TextUtils.isEmpty(townName)) {
                            townImage.setEnabled(true);
                            newAddrTownText.setEnabled(true);
                            townIsEmpty(false);
                            newAddrTownText.setText(townName);
                        } else {
                            townIsEmpty(true);
                        }
                    }
                });

            }

            @Override
            public void fillAddCommonAddr(Boolean isSuccess, final String message) {
                // A null isSuccess counts as failure. A server message, when present, replaces the
                // default toast text, and only success leaves the screen through back().
                boolean flag = false;
                if (isSuccess != null) {
                    flag = isSuccess.booleanValue();
                }
                final boolean success = flag;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Set regardless of the outcome, so even a failed attempt asks the
                        // previous screen to refresh.
                        isNeedRefresh = true;
                        changeVisibility(loadingView, View.GONE);
                        if (TextUtils.isEmpty(message)) {
                            if (success) {
                                JDToast.toast(getMainActivity(), CommonUtil.getString(R.string.add_comm_receiver_success), Toast.LENGTH_SHORT);
                                back();
                            } else {
                                JDToast.toast(getMainActivity(), CommonUtil.getString(R.string.add_comm_receiver_failure), Toast.LENGTH_SHORT);
                            }
                        } else {
                            if (success) {
                                JDToast.toast(getMainActivity(), message, Toast.LENGTH_SHORT);
                                back();
                            } else {
                                JDToast.toast(getMainActivity(), message, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }

            @Override
            public void fillUpdateCommonAddr(Boolean isSuccess, final String message) {
                // Handled the same way as fillAddCommonAddr, with the modify strings as the
                // default toast texts.
                boolean flag = false;
                if (isSuccess != null) {
                    flag = isSuccess.booleanValue();
                }
                final boolean success = flag;

                post(new Runnable() {
                    @Override
                    public void run() {
                        isNeedRefresh = true;
                        changeVisibility(loadingView, View.GONE);
                        if (TextUtils.isEmpty(message)) {
                            if (success) {
                                JDToast.toast(getMainActivity(), CommonUtil.getString(R.string.modify_comm_receiver_success), Toast.LENGTH_SHORT);
                                back();
                            } else {
                                JDToast.toast(getMainActivity(), CommonUtil.getString(R.string.modify_comm_receiver_failure), Toast.LENGTH_SHORT);
                            }
                        } else {
                            if (success) {
                                JDToast.toast(getMainActivity(), message, Toast.LENGTH_SHORT);
                                back();
                            } else {
                                JDToast.toast(getMainActivity(), message, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }

            @Override
            public void addHttpSetting(HttpSetting setting) {
                // HttpSetting objects given to this callback are queued on the pool returned by
                // getHttpGroupaAsynPool().
                getHttpGroupaAsynPool().add(setting);
            }

        };
    }

    private void townIsEmpty(boolean emptyFlag) {
        // Looked up on each call; the visibility of this row is the only thing the method changes.
        RelativeLayout townLayout = (RelativeLayout) allView.findViewById(R.id.new_addr_town_layout);
        if (emptyFlag) {
            changeVisibility(townLayout, View.GONE);
        } else {
            changeVisibility(townLayout, View.VISIBLE);
        }
    }

    // Shows only the detail part of the stored address, without the region prefix
    private void setAddrWhere(CommAddr commAddr) {
        // getAddrText rebuilds the region prefix the same way setInput built the stored where. The
        // cut is by length only: with province "P1", city "C1" and where "P1C1Street 5", the
        // prefix is 4 characters long and the field shows "Street 5". A where no longer than the
        // prefix clears the field, and an empty prefix leaves the field untouched.
        if (commAddr != null) {
            String addrStr = getAddrText(commAddr);
            if (!TextUtils.isEmpty(addrStr)) {
                int length = addrStr.length();
                String where = commAddr.getWhere();
                if (!TextUtils.isEmpty(where) && where.length() > length) {
                    newAddrWhereText.setText(where.substring(addrStr.length()));
                } else {
                    newAddrWhereText.setText("");
                }
            }
        }
    }

    private String getAddrText(CommAddr commAddr) {
        // Empty parts are skipped, so the result is the non-empty names joined with no separator;
        // a null address gives an empty string.
        StringBuffer addrStr = new StringBuffer();
        if (commAddr != null) {
            String provinceStr = commAddr.getProvinceName();
            if (!TextUtils.isEmpty(provinceStr)) {
                addrStr.append(provinceStr);
            }
            String cityStr = commAddr.getCityName();
            if (!TextUtils.isEmpty(cityStr)) {
                addrStr.append(cityStr);
            }
            String areaStr = commAddr.getAreaName();
            if (!TextUtils.isEmpty(areaStr)) {
                addrStr.append(areaStr);
            }
            String townStr = commAddr.getTownName();
            if (!TextUtils.isEmpty(townStr)) {
                addrStr.append(townStr);
            }
        }
        return addrStr.toString();
    }

    @Override
    public boolean onBackPressed() {
        // The refresh flag is handed back on every back press, whatever triggered it, and false is
        // returned in every case.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_need_refresh", isNeedRefresh);
        setResultData(bundle);
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each text field and its icon share one branch, so tapping either opens the same picker.
        switch (v.getId()) {
            case R.id.common_back_layout:
            case R.id.common_back_btn:
                back();
                break;
            case R.id.new_addr_province:
            case R.id.new_addr_province_select:
                provinceImageClick();
                break;
            case R.id.new_addr_city:
            case R.id.new_addr_city_select:
                cityImageClick();
                break;
            case R.id.new_addr_area:
            case R.id.new_addr_area_select:
                areaImageClick();
                break;
            case R.id.new_addr_town:
            case R.id.new_addr_town_select:
                townImageClick();
                break;
            case R.id.new_addr_done_btn:
                doneBtnClick();
                break;
            default:
                break;
        }
    }

    private void doneBtnClick() {
        // Nothing is written unless every check passes; setInput then copies the form into the
        // shared CommAddr before the request. New mode passes that address to onAddCommonAddr,
        // while edit mode calls onUpdateCommonAddr with only the listener.
        if (checkInput()) {
            setInput();
            CommAddr commAddr = orderInfo.getUserInfo().getCommAddr();
            if (newOrEdit == 0) {
                orderController.onAddCommonAddr(commAddr, orderListener);
            } else if (1 == newOrEdit) {
                orderController.onUpdateCommonAddr(orderListener);
            }
        }
    }

    /**
     * True when any address already in orderInfo's list matches according to
     * OrderUtil.commAddrEqual; a null list counts as no match.
     */
    private boolean isAlreadyExist(CommAddr newCommAddr) {
        ArrayList<CommAddr> addrList = orderInfo.getAddrList();
        if(addrList != null){
            for(CommAddr commAddr : addrList){
                if(OrderUtil.commAddrEqual(newCommAddr,commAddr)){
                    return true;
                }
            }
        }
        return false;
    }

    private void setInput() {
        // Empty fields are skipped rather than written, so clearing a field in edit mode keeps the
        // old stored value.
        CommAddr commAddr = orderInfo.getUserInfo().getCommAddr();
        if (commAddr != null) {
            String name = newAddrNameText.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                commAddr.setUserName(name);
            }
            String mobile = newAddrPhoneText.getText().toString().trim();
            if (!TextUtils.isEmpty(mobile)) {
                commAddr.setMobile(mobile);
            }
            String zip = newAddrZipText.getText().toString().trim();
            if (!TextUtils.isEmpty(zip)) {
                commAddr.setZip(zip);
            }

            // The stored where is the region names followed by the trimmed detail, with no
            // separators: "P1"+"C1"+"A1"+"Street 5" gives "P1C1A1Street 5". setAddrWhere relies on
            // this layout when it strips the prefix back off.
            StringBuilder where = new StringBuilder();
            String provinceText = newAddrProvinceText.getText().toString();
            if (!TextUtils.isEmpty(provinceText)) {
                where.append(provinceText);
            }
            String cityText = newAddrCityText.getText().toString();
            if (!TextUtils.isEmpty(cityText)) {
                where.append(cityText);
            }
            String areaText = newAddrAreaText.getText().toString();
            if (!TextUtils.isEmpty(areaText)) {
                where.append(areaText);
            }
            String townText = newAddrTownText.getText().toString();
            if (!TextUtils.isEmpty(townText)) {
                where.append(townText);
            }
            String detailText = newAddrWhereText.getText().toString().trim();
            if (!TextUtils.isEmpty(detailText)) {
                where.append(detailText);
            }
            String whereStr = where.toString();
            if (!TextUtils.isEmpty(whereStr)) {
                commAddr.setWhere(whereStr);
            }
        }


    }

    private boolean checkInput() {
        boolean flag = true;
        String userName = newAddrNameText.getText().toString().trim();
        // TextView.setError with an icon requires the icon's bounds to be set already, hence
        // setBounds at its intrinsic size.
        Drawable tipDrawable = getResources().getDrawable(R.drawable.order_pay_password_explain_on);
        tipDrawable.setBounds(0, 0, tipDrawable.getIntrinsicWidth(), tipDrawable.getIntrinsicHeight());
        // Every check runs even after an earlier one fails, so all bad fields show their errors at
        // once. The name must pass CommonUtil.checkUsername with 1 and 20. The phone must be
        // exactly 11 characters after trimming, so "1380013800" (10 characters) fails; no digit
        // check is made here.
        if (TextUtils.isEmpty(userName) || !CommonUtil.checkUsername(userName, 1, 20)) {
            flag = false;
            newAddrNameText.setError(JDStringUtils.getErrorSpanned(getString(R.string.user_name_hint)), tipDrawable);
        }
        String phoneStr = newAddrPhoneText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11) {
            flag = false;
            newAddrPhoneText.setError(JDStringUtils.getErrorSpanned(getString(R.string.new_addr_mobile_not_right)), tipDrawable);
        }
        // The detail is checked in order: first for emptiness, then for a length of 5 to 500
        // inclusive, then with the one-argument checkUsername; only the first rule that fails sets
        // the error.
        String whereStr = newAddrWhereText.getText().toString().trim();
        if (TextUtils.isEmpty(whereStr)) {
            flag = false;
            newAddrWhereText.setError(JDStringUtils.getErrorSpanned(getString(R.string.enter_detail_addr)), tipDrawable);
        }else if(whereStr.length()<5 || whereStr.length()>500){
            flag = false;
            newAddrWhereText.setError(JDStringUtils.getErrorSpanned(getString(R.string.text_between_5_500)), tipDrawable);
        }else{
            if(!CommonUtil.checkUsername(whereStr)){
                flag = false;
                newAddrWhereText.setError(JDStringUtils.getErrorSpanned(getString(R.string.create_address_detail_prompt)), tipDrawable);
            }
        }
        // The province counts as chosen only through the cached index, which is set by a pick or
        // by edit-mode loading; city, area and town are not checked.
        if (provinceLastSelIndex == -1) {
            flag = false;
            newAddrProvinceText.setError(JDStringUtils.getErrorSpanned(getString(R.string.create_address_province_select)), tipDrawable);
        }
        return flag;
    }

    public void back() {
        // Leaves the screen by sending a back-key ACTION_DOWN to the main activity; no matching
        // ACTION_UP is sent.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        getMainActivity().dispatchKeyEvent(keyEvent);
    }

    private void provinceImageClick() {
        // Reads the province list held in orderInfo at the moment of the tap; the dialog's
        // preselected row comes from getProvinceIndex and may be -1 for none.
        ArrayList<DistrictInfo.AddressItem> itemList = orderInfo.getServerProvincesInfo().getAllAddressItem();
        int num = itemList.size();
        String[] itemNameList = new String[num];
        for (int i = 0; i < num; i++) {
            itemNameList[i] = itemList.get(i).getName();
        }
        DialogController dialog = DialogController.getSimpleDialogController(getMainActivity(),
                itemNameList, getProvinceIndex(itemList), getProvinceListener(itemList));
        dialog.setTitle(getString(R.string.please_select_province));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * A cached pick wins. Otherwise, if the saved province id is not -1, the list is scanned for
     * the first item matching by id or by name: in a 3-item list with a match at position 2 the
     * result is 2, and with no match the count reaches 3 and becomes -1. The result is cached
     * either way; an id of -1 returns -1 without scanning or caching.
     */
    private int getProvinceIndex(ArrayList<DistrictInfo.AddressItem> itemList) {
        int checkedItem = -1;
        if (provinceLastSelIndex != -1) {
            checkedItem = provinceLastSelIndex;
        } else {
            if (-1 != orderInfo.getUserInfo().getCommAddr().getProvinceId()
                    .intValue()) {
                checkedItem = 0;
                for (DistrictInfo.AddressItem item : itemList) {
                    if (item.getId() == orderInfo.getUserInfo().getCommAddr().getProvinceId() || TextUtils.equals(item.getName(), orderInfo.getUserInfo().getCommAddr().getProvinceName())) {
                        break;
                    }
                    checkedItem++;
                }
                if (checkedItem == itemList.size()) {
                    checkedItem = -1;
                }
                provinceLastSelIndex = checkedItem;
            }
        }
        return checkedItem;
    }

    private DialogInterface.OnClickListener getProvinceListener(final ArrayList<DistrictInfo.AddressItem> itemList) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Province names are trimmed before use; the city, area and town listeners use
                // names as given.
                String name = itemList.get(which).getName().trim();
                int provinceId = itemList.get(which).getId();
                newAddrProvinceText.setText(name);
                CommAddr commAddr = orderInfo.getUserInfo().getCommAddr();
                if (commAddr != null) {
                    commAddr.setProvinceName(name);
                }
                // Clears any province error that checkInput set earlier.
                newAddrProvinceText.setError(null);
                dialog.dismiss();
                // Picking the same row again changes nothing further down. A new row caches its
                // index, requests its cities, and clears the indices and texts of the three lower
                // levels, so old city, area and town names do not carry into setInput.
                if (which != provinceLastSelIndex) {
                    provinceLastSelIndex = which;
                    Bundle bundle = new Bundle();
                    bundle.putInt("province", provinceId);
                    orderController.onGetCitysByProvinceId(bundle,
                            orderListener);
                    cityLastSelIndex = -1;
                    areaLastSelIndex = -1;
                    townLastSelIndex = -1;
                    newAddrCityText.setText("");
                    newAddrAreaText.setText("");
                    newAddrTownText.setText("");
                }
            }
        };
        return onClickListener;
    }

    private void cityImageClick() {
        // Uses whatever city list the last province request left in orderInfo.
        ArrayList<DistrictInfo.AddressItem> itemList = orderInfo.getServerCitysInfo().getAllAddressItem();
        int num = itemList.size();
        String[] itemNameList = new String[num];
        for (int i = 0; i < num; i++) {
            itemNameList[i] = itemList.get(i).getName();
        }
        DialogController dialog = DialogController.getSimpleDialogController(getMainActivity(),
                itemNameList, getCityIndex(itemList), getCityListener(itemList));
        dialog.setTitle(getString(R.string.please_select_city));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private DialogInterface.OnClickListener getCityListener(final ArrayList<DistrictInfo.AddressItem> itemList) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = itemList.get(which).getName();
                int cityId = itemList.get(which).getId();
                newAddrCityText.setText(name);
                CommAddr commAddr = orderInfo.getUserInfo().getCommAddr();
                if (commAddr != null) {
                    commAddr.setCityName(name);
                }
                dialog.dismiss();
                // A new city requests its areas and clears area and town, while the province
                // choice is kept.
                if (which != cityLastSelIndex) {
                    cityLastSelIndex = which;
                    Bundle bundle = new Bundle();
                    bundle.putInt("city", cityId);
                    orderController.onGetAreasByCityId(bundle, orderListener);
                    areaLastSelIndex = -1;
                    townLastSelIndex = -1;
                    newAddrAreaText.setText("");
                    newAddrTownText.setText("");
                }
            }
        };
        return onClickListener;
    }

    /**
     * Unlike the province, there is no -1 result here: with nothing cached, the scan starts at 0
     * and counts up to the first item matching the saved city by id or name (for example 1 when
     * the second item matches), and that count is cached.
     */
    private int getCityIndex(ArrayList<DistrictInfo.AddressItem> itemList) {
        int checkedItem;
        if (cityLastSelIndex == -1) {
            checkedItem = 0;
            for (DistrictInfo.AddressItem item : itemList) {
                if (item.getId() == orderInfo.getUserInfo().getCommAddr().getCityId() || TextUtils.equals(item.getName(), orderInfo.getUserInfo().getCommAddr().getCityName())) {
                    break;
                }
                checkedItem++;
            }
            cityLastSelIndex = checkedItem;
        } else {
            checkedItem = cityLastSelIndex;
        }

        return checkedItem;
    }

    private void areaImageClick() {
        ArrayList<DistrictInfo.AddressItem> itemList = orderInfo
                .getServerAreasInfo().getAllAddressItem();
        int num = itemList.size();
        String[] itemNameList = new String[num];
        for (int i = 0; i < num; i++) {
            itemNameList[i] = itemList.get(i).getName();
        }
        DialogController dialog = DialogController.getSimpleDialogController(getMainActivity(),
                itemNameList, getAreaIndex(itemList), getAreaListener(itemList));
        dialog.setTitle(getString(R.string.please_select_area_or_xian));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private DialogInterface.OnClickListener getAreaListener(final ArrayList<DistrictInfo.AddressItem> itemList) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = itemList.get(which).getName();
                int areaId = itemList.get(which).getId();
                newAddrAreaText.setText(name);
                CommAddr commAddr = orderInfo.getUserInfo().getCommAddr();
                if (commAddr != null) {
                    commAddr.setAreaName(name);
                }
                dialog.dismiss();
                // A new area requests its towns and clears only the town.
                if (areaLastSelIndex != which) {
                    areaLastSelIndex = which;
                    Bundle bundle = new Bundle();
                    bundle.putInt("area", areaId);
                    orderController.onGetTownsByAreaId(bundle, orderListener);
                    townLastSelIndex = -1;
                    newAddrTownText.setText("");
                }
            }
        };
        return onClickListener;
    }

    /**
     * Same scan as getCityIndex, matched against the saved area id or name.
     */
    private int getAreaIndex(ArrayList<DistrictInfo.AddressItem> itemList) {
        int checkedItem;
        if (areaLastSelIndex == -1) {
            checkedItem = 0;
            for (DistrictInfo.AddressItem item : itemList) {
                if (item.getId() == orderInfo.getUserInfo().getCommAddr().getAreaId() || TextUtils.equals(item.getName(), orderInfo.getUserInfo().getCommAddr().getAreaName())) {
                    break;
                }
                checkedItem++;
            }
            areaLastSelIndex = checkedItem;
        } else {
            checkedItem = areaLastSelIndex;
        }
        return checkedItem;
    }

    private void townImageClick() {
        ArrayList<DistrictInfo.AddressItem> itemList = orderInfo
                .getServerTownsInfo().getAllAddressItem();
        int num = itemList.size();
        String[] itemNameList = new String[num];
        for (int i = 0; i < num; i++) {
            itemNameList[i] = itemList.get(i).getName();
        }
        DialogController dialog = DialogController.getSimpleDialogController(getMainActivity(),
                itemNameList, getTownIndex(itemList), getTownListener(itemList));
        dialog.setTitle(getString(R.string.please_select_town));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private DialogInterface.OnClickListener getTownListener(final ArrayList<DistrictInfo.AddressItem> itemList) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = itemList.get(which).getName();
                // Town is the last level, so a pick only updates the text, the stored name and the
                // cached index, and no request follows.
                newAddrTownText.setText(name);
                CommAddr commAddr = orderInfo.getUserInfo().getCommAddr();
                if (commAddr != null) {
                    commAddr.setTownName(name);
                }
                dialog.dismiss();
                if (which != townLastSelIndex) {
                    townLastSelIndex = which;
                }
            }
        };
        return onClickListener;
    }

    /**
     * Same scan as getCityIndex, matched against the saved town id or name.
     */
    private int getTownIndex(ArrayList<DistrictInfo.AddressItem> itemList) {
        int checkedItem;
        if (townLastSelIndex == -1) {
            checkedItem = 0;
            for (DistrictInfo.AddressItem item : itemList) {
                if (item.getId() == orderInfo.getUserInfo().getCommAddr().getTownId() || TextUtils.equals(item.getName(), orderInfo.getUserInfo().getCommAddr().getTownName())) {
                    break;
                }
                checkedItem++;
            }
            townLastSelIndex = checkedItem;
        } else {
            checkedItem = townLastSelIndex;
        }
        return checkedItem;
    }

    /**
     * Task module that builds this form with the caller's controller and argument bundle, then
     * shows it in containerId through replaceFragmentForResult.
     */
    public static class OrderNewAddrTM extends TaskModule {
        private OrderNewAddrFragment orderNewAddrFrag;
        private int containerId;
        private FillingOrderController orderController;

        public OrderNewAddrTM(int containerId,
                              FillingOrderController orderController) {
            this.containerId = containerId;
            this.orderController = orderController;
        }

        @Override
        protected void doInit() {
            orderNewAddrFrag = new OrderNewAddrFragment(orderController);
            // getBundle() supplies the mode that doArgments reads, so the arguments must be set
            // here, before the view is created.
            orderNewAddrFrag.setArguments(getBundle());
        }

        @Override
        protected void doShow() {
            replaceFragmentForResult(orderNewAddrFrag, containerId, 6);
        }
    }

    // Touches outside the input fields close the soft keyboard
    @Override
    public boolean onDispatchTouchEvent(float rawX, float rawY) {
        // Views are bound only when the posted runnable runs; before that, touches are not handled
        // here.
        if (newAddrNameText == null) {
            return false;
        }
        // The four in-view checks are evaluated on every call, and closeIMM only when the touch is
        // in none of the edit fields. The result is true only when the touch is in none of the
        // edit fields and closeIMM returned true.
        boolean isBlank_newAddrName = PositionUtils.checkDownPointerInView(newAddrNameText, rawX, rawY);
        boolean isBlank_newAddrPhone = PositionUtils.checkDownPointerInView(newAddrPhoneText, rawX, rawY);
        boolean isBlank_newAddrWhereText = PositionUtils.checkDownPointerInView(newAddrWhereText, rawX, rawY);
        boolean isBlank_newAddrZipText = PositionUtils.checkDownPointerInView(newAddrZipText, rawX, rawY);
        boolean closeIMM = !isBlank_newAddrName && !isBlank_newAddrPhone && !isBlank_newAddrWhereText && !isBlank_newAddrZipText
                && CommonUtil.closeIMM(getActivity(), allView);
        return !isBlank_newAddrName&& !isBlank_newAddrPhone && !isBlank_newAddrWhereText && !isBlank_newAddrZipText && closeIMM;
    }

}
