/*
 * Keeps the app's shopping cart in memory as two static ShoppingCart objects, the whole cart and a
 * selected subset, and mirrors the whole cart into a product table and a pack table. At startup
 * the tables are read into the whole cart on a background thread. Each add, delete or decrement of
 * one product or pack runs as a chain of handler steps: a local limit check, then for products two
 * server queries (can buy and stock), then a final step that updates memory, writes the table on a
 * new thread and posts a cart icon refresh. A sync sends a cart's products and packs to the "cart"
 * function and rebuilds that cart from the returned "cartInfo" in a second handler chain, carrying
 * each item's SourceEntity over from the cart it replaces. Outcomes reach callers through the two
 * listener interfaces declared at the end.
 */
package com.weltetia.app.pad.controller;

import android.text.TextUtils;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.shopping.ShoppingCarPopupWindow;
import com.weltetia.common.database.table.DB_CartTable;
import com.weltetia.common.database.table.DB_PacksTable;
import com.weltetia.common.entity.Pack;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.ShoppingCart;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupSetting;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.MyHandlerList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and entry point is static, so all screens share the same two carts and the same
 * loading state.
 */
public class ShoppingCartController {

    /**
     * Package-private, and replaced by a new instance in ParseJsonObjecTaskList.Init during a full
     * sync, so a reference obtained from getShoppingCart before a sync still points at the old
     * cart afterwards.
     */
    static ShoppingCart shoppingCart = new ShoppingCart();
    /**
     * Filled by setSelectedProductsAndPacks or replaced by a selected-only sync, and serialized by
     * getShoppingCartJsonArray and getStatisticsJsonArray. initDisk2Memory calls its
     * initShoppingCart but adds no table rows to it.
     */
    private static ShoppingCart selectedShoppingCart = new ShoppingCart();
    /**
     * Stays null until the first sync's Init step, then holds the cart that step replaced so the
     * parse steps can copy each item's SourceEntity across by id.
     */
    private static ShoppingCart sourceShoppingCart = null;
    private static final String TAG = "ShoppingCartController";
    private static final int INIT_DISK2MEMORY_State_N = 0;
    private static final int INIT_DISK2MEMORY_State_I = 1;
    private static final int INIT_DISK2MEMORY_State_Y = 2;
    private static int initDisk2Memory = INIT_DISK2MEMORY_State_N;
    /**
     * Results of checkAddProductOrPackType and values of a task's shoppingCartState. OVER_PROOF is
     * also the -1 a task starts with, so a task whose local check sets no state matches no success
     * case in Final.
     */
    private static final int STATE_CODE_OVER_PROOF = -1;
    private static final int STATE_CODE_ADD_TYPE = 0;
    private static final int STATE_CODE_ADD_NUM = 1;
    private static final int STATE_CODE_DEL_TYPE = 2;
    private static final int STATE_CODE_CUT_NUM = 3;

    public synchronized static void initDisk2Memory() {
        // Only the N state starts loading. Loading runs on a new thread, and this method returns
        // before it finishes.
        if (INIT_DISK2MEMORY_State_N == initDisk2Memory) {
            initDisk2Memory = INIT_DISK2MEMORY_State_I;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Products are read before packs, and Y is set after both reads whether or not
                    // either threw, because each helper catches its own exceptions.
                    selectedShoppingCart.initShoppingCart();
                    shoppingCart.initShoppingCart();
                    initDisk2MemoryWithProduct();
                    initDisk2MemoryWithPack();
                    initDisk2Memory = INIT_DISK2MEMORY_State_Y;
                }
            }).start();
        }
    }

    /**
     * Hands both lists to the selected cart, packs first and then products. Nothing is written to
     * the tables; the selected cart exists only in memory.
     */
    public static void setSelectedProductsAndPacks(List<Product> products, List<Pack> packs) {
        selectedShoppingCart.setPackTypes2Memory(packs);
        selectedShoppingCart.setProductTypes2Memory(products);
    }

    /**
     * Adds every row of the product cart table to the whole cart. Any exception, including one
     * from a null list, is printed and ends the loop, so products added before it stay in memory.
     */
    private static void initDisk2MemoryWithProduct() {
        List<Product> tempProducts;
        try {
            tempProducts = DB_CartTable.getCartListForProduct();
            for (int i = 0; i < tempProducts.size(); i++) {
                shoppingCart.addProductType2Memory(tempProducts.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Same as the product loader, reading the pack table; both callers run it after the product
     * loader.
     */
    private static void initDisk2MemoryWithPack() {
        List<Pack> tempPacks;
        try {
            tempPacks = DB_PacksTable.getPacksListForPack();
            for (int i = 0; i < tempPacks.size(); i++) {
                shoppingCart.addPackType2Memory(tempPacks.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * <ol>
     * <li>查看是否已经添加此SKUID</li>
     * </ol>
     */

    public static int checkAddProductOrPackType(Long skuId) {
        if (shoppingCart.hasProductOrPackId(skuId)) {
            return STATE_CODE_ADD_NUM;
        } else {
            if (shoppingCart.getTypeCount() < 50) {
                return STATE_CODE_ADD_TYPE;
            } else {
                return STATE_CODE_OVER_PROOF;
            }
        }
    }

    /**
     * True while the cart's product count plus addCount stays at or below 1000. Example: 999 + 1 =
     * 1000 passes, 1000 + 1 = 1001 fails.
     */
    public static boolean checkCount(int addCount) {
        boolean returnValue = true;
        int count = 0;
        count = shoppingCart.getProductCount();
        if (count + addCount > 1000) {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * @param myActivity the myActivity
     */

    public static void addProduct(Product product, MyActivity myActivity, ShoppingCartListener shoppingCartListener) {
        addProductForHttpGroup(product, myActivity, shoppingCartListener, null);
    }

    /**
     * A null httpGroup leaves the task to create its own; a non-null one lets several tasks send
     * through one group, which is how addProductList uses it.
     */
    static void addProductForHttpGroup(Product product, MyActivity myActivity, ShoppingCartListener shoppingCartListener, HttpGroup httpGroup) {
        AddProductOrPackTaskList addProductOrPackTaskList = new AddProductOrPackTaskList();
        addProductOrPackTaskList.setProduct(product);
        addProductOrPackTaskList.setMyActivity(myActivity);
        addProductOrPackTaskList.setMode(AddProductOrPackTaskList.MODE_ADD);
        addProductOrPackTaskList.setShoppingCartListener(shoppingCartListener);
        addProductOrPackTaskList.setHttpGroup(httpGroup);
        addProductOrPackTaskList.start();
    }

    /**
     * @param productList the productList
     * @param myActivity  the myActivity
     * @throws RuntimeException when myActivity is null or productList is empty  or  addProductListListener is null
     */

    public static void addProductList(final ArrayList<Product> productList, final MyActivity myActivity, final AddProductListListener addProductListListener) {
        if (productList.size() == 0 || myActivity == null || addProductListListener == null) {
            throw new RuntimeException("productList is empty or myActivity is null or addProductListListener is null");
        }
        Thread addProductListThread = new Thread() {
            // pendingCount counts the adds still running, one per product in the list. The
            // listener's onFinish fires once that count reaches zero.
            private int pendingCount;
            // Keyed by the products from productList; only failures that carry a non-empty message
            // are recorded here.
            HashMap<Product, String> errorProductMap = new HashMap<Product, String>();
            // Overall result passed to the listener; starts true and is cleared by the first
            // failure that carries a message.
            boolean addFlag = true;

            @Override
            public void run() {
                // All tokens are added before the first request is queued. Otherwise a fast reply
                // could bring the count to zero while later products are still being queued, and onFinish
                // would fire early.
                for (Product product : productList) {
                    addToken(product);
                }
                for (final Product tokenProduct : productList) {
                    addProductForHttpGroup(tokenProduct, myActivity, new ShoppingCartController.ShoppingCartListener() {
                        @Override
                        public void onFinish(boolean successFlag, String msg) {
                            // A failure whose message is empty is left out of the map and does not
                            // clear addFlag, yet still releases its token below.
                            if (!successFlag && !TextUtils.isEmpty(msg)) {
                                addFlag = false;
                                errorProductMap.put(tokenProduct, msg);
                            }
                            removeToken(tokenProduct);
                        }

                    }, getHttpGroup());
                }
            }

            // Called only from run on this thread, before any request is queued.
            private void addToken(Product product) {
                pendingCount++;
            }

            // Synchronized on this thread object so concurrent callbacks decrement one at a time.
            // Example: three products drive the count 3, 2, 1, 0, and onFinish fires once, on the
            // third callback.
            final synchronized void removeToken(Product product) {
                pendingCount--;
                if (pendingCount < 1) {
                    addProductListListener.onFinish(addFlag, errorProductMap);
                }
            }

            // Created on the first getHttpGroup call, which happens while queuing the first
            // product, with the same type 1000 and activity settings as the other groups in this
            // class.
            private HttpGroup httpGroup;

            public HttpGroup getHttpGroup() {
                if (httpGroup == null) {
                    HttpGroupSetting httpGroupSetting = new HttpGroupSetting();
                    httpGroupSetting.setType(1000);
                    httpGroupSetting.setMyActivity(myActivity);
                    httpGroup = new HttpGroup.HttpGroupaAsynPool(httpGroupSetting);
                }
                return httpGroup;
            }
        };
        addProductListThread.start();
    }

    /**
     * @param product the product
     */

    public static void delProduct(Product product, MyActivity myActivity, ShoppingCartListener shoppingCartListener) {
        AddProductOrPackTaskList addProductOrPackTaskList = new AddProductOrPackTaskList();
        addProductOrPackTaskList.setProduct(product);
        addProductOrPackTaskList.setMyActivity(myActivity);
        addProductOrPackTaskList.setMode(AddProductOrPackTaskList.MODE_DEL_TYPE);
        addProductOrPackTaskList.setShoppingCartListener(shoppingCartListener);
        addProductOrPackTaskList.start();
    }


    /**
     * @param pack     the pack
     * @param myActivity the myActivity
     */

    public static void delPack(Pack pack, MyActivity myActivity, ShoppingCartListener shoppingCartListener) {
        AddProductOrPackTaskList addProductOrPackTaskList = new AddProductOrPackTaskList();
        addProductOrPackTaskList.setPack(pack);
        addProductOrPackTaskList.setMyActivity(myActivity);
        addProductOrPackTaskList.setMode(AddProductOrPackTaskList.MODE_DEL_TYPE);
        addProductOrPackTaskList.setShoppingCartListener(shoppingCartListener);
        addProductOrPackTaskList.start();
    }

    /**
     * @param product the product
     */

    public static void cutOneProduct(Product product, MyActivity myActivity, ShoppingCartListener shoppingCartListener) {
        AddProductOrPackTaskList addProductOrPackTaskList = new AddProductOrPackTaskList();
        addProductOrPackTaskList.setProduct(product);
        addProductOrPackTaskList.setMyActivity(myActivity);
        addProductOrPackTaskList.setMode(AddProductOrPackTaskList.MODE_CUT_NUM);
        addProductOrPackTaskList.setShoppingCartListener(shoppingCartListener);
        addProductOrPackTaskList.start();
    }

    /**
     * @param pack     the pack
     * @param myActivity the myActivity
     */

    public static void addPack(Pack pack, MyActivity myActivity, ShoppingCartListener shoppingCartListener) {
        AddProductOrPackTaskList addProductOrPackTaskList = new AddProductOrPackTaskList();
        addProductOrPackTaskList.setPack(pack);
        addProductOrPackTaskList.setMyActivity(myActivity);
        addProductOrPackTaskList.setMode(AddProductOrPackTaskList.MODE_ADD);
        addProductOrPackTaskList.setShoppingCartListener(shoppingCartListener);
        addProductOrPackTaskList.start();
    }

    /**
     * 清空购物车
     *
     * @param myActivity the myActivity
     */

    public static void clearShoppingCart(MyActivity myActivity) {
        initShoppingCart();
        updateCartIcon(myActivity);
    }

    /**
     * 清空选中购物车
     *
     * @param myActivity the myActivity
     */
    public static void clearSelectedShoppingCart(final MyActivity myActivity) {
        // Each selected pack and product is deleted from its table by id and removed from the
        // whole cart, then both carts get initShoppingCart and the whole cart is read back from
        // the tables.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Pack pack : selectedShoppingCart.getPackList()) {
                    DB_PacksTable.delPacksCart(pack.getId());
                    shoppingCart.delPackType2Memory(pack);
                }
                for (Product product : selectedShoppingCart.getProductList()) {
                    DB_CartTable.delCart(product.getId());
                    shoppingCart.delProductType2Memory(product);
                }
                selectedShoppingCart.initShoppingCart();
                shoppingCart.initShoppingCart();
                initDisk2MemoryWithProduct();
                initDisk2MemoryWithPack();
                // Marks memory as loaded from the tables; initDisk2Memory, called further down,
                // starts loading only from state N.
                initDisk2Memory = INIT_DISK2MEMORY_State_Y;
                updateCartIcon(myActivity);
                // The popup refresh needs both the MyActivity and the Android activity it wraps;
                // the icon update above already ran whenever myActivity is non-null.
                if (null != myActivity && null != myActivity.getActivity()) {
                    initDisk2Memory();
                    ShoppingCarPopupWindow.getShoppingCarInstance(myActivity.getActivity()).onResume();
                }
            }
        }).start();
    }

    private static void initShoppingCart() {
        // Memory and both tables are emptied before this method returns, so a sync's write-back
        // that follows cannot be deleted afterwards.
        shoppingCart.initShoppingCart();
        DB_PacksTable.delAllPacksCart();
        DB_CartTable.delAllCart();
    }

    /**
     * Posts the icon update to the activity
     *
     * @param myActivity the myActivity
     */

    public static void updateCartIcon(final MyActivity myActivity) {
        if (null != myActivity) {
            myActivity.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setCartIconNum(shoppingCart.getProductCount());
                }
            });
        }
    }

    /**
     * 同步购物车
     *
     * @param myActivity the myActivity
     */

    public static void syncShoppingCart(MyActivity myActivity, ShoppingCartListener parseJsonListener) {
        syncShoppingCartPrivate(myActivity, parseJsonListener, false);
    }

    /**
     * 同步选中购物车
     *
     * @param myActivity
     */

    public static void syncSelectedShoppingCart(MyActivity myActivity, ShoppingCartListener parseJsonListener) {
        syncShoppingCartPrivate(myActivity, parseJsonListener, true);
    }

    /**
     * Builds a new HttpGroup for each call. The cart contents are put into the request in onReady,
     * so they are read when the request is prepared rather than when this method runs.
     */
    private static void syncShoppingCartPrivate(final MyActivity myActivity, final ShoppingCartListener parseJsonListener, final boolean isSelected) {
        HttpGroupSetting httpGroupSetting = new HttpGroupSetting();
        httpGroupSetting.setType(1000);
        httpGroupSetting.setMyActivity(myActivity);
        HttpGroup httpGroup = new HttpGroup.HttpGroupaAsynPool(httpGroupSetting);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("cart");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpSettingParams httpSettingParams) {
                if (isSelected) {
                    httpSettingParams.putJsonParam("TheSkus", selectedShoppingCart.getProductJsonArray());
                    httpSettingParams.putJsonParam("ThePacks", selectedShoppingCart.getPackJsonArray());
                } else {
                    httpSettingParams.putJsonParam("TheSkus", shoppingCart.getProductJsonArray());
                    httpSettingParams.putJsonParam("ThePacks", shoppingCart.getPackJsonArray());
                }
            }

            @Override
            public void onError(HttpError httpError) {
                // A transport failure reports false with a null message.
                if (null != parseJsonListener) {
                    parseJsonListener.onFinish(false, null);
                }
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // A missing body or a body without "cartInfo" reports failure; imageDomain and
                // message are then read from the top-level object, not from cartInfo.
                JSONObjectProxy jsonObjectProxy = httpResponse.getJSONObject();
                JSONObjectProxy cartInfo = null == jsonObjectProxy ? null : jsonObjectProxy.getJSONObjectOrNull("cartInfo");
                if (null == cartInfo) {
                    if (null != parseJsonListener) {
                        parseJsonListener.onFinish(false, null);
                    }
                    return;
                }
                // The reply is parsed by a separate chain, and parseJsonListener is called from
                // that chain's Final step rather than from here.
                ParseJsonObjecTaskList parseJsonObjecTaskList = new ParseJsonObjecTaskList();
                parseJsonObjecTaskList.setMyActivity(myActivity);
                parseJsonObjecTaskList.setJsonObjectProxy(cartInfo);
                parseJsonObjecTaskList.setImageDomain(jsonObjectProxy.getStringOrNull("imageDomain"));
                parseJsonObjecTaskList.setFreightMessage(jsonObjectProxy.getStringOrNull("message"));
                parseJsonObjecTaskList.setParseJsonListener(parseJsonListener);
                parseJsonObjecTaskList.setOnlySelected(isSelected);
                parseJsonObjecTaskList.start();
            }
        });
        httpSetting.setNotifyUser(true);
        httpGroup.add(httpSetting);
    }

    /**
     * Returns whichever instance is current; a full sync replaces it, so callers should fetch it
     * again after syncing.
     */
    public static ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public static ShoppingCart getSelectedShoppingCart() {
        return selectedShoppingCart;
    }

    /**
     * Uses the same TheSkus and ThePacks keys as the sync request, built from the selected cart. A
     * JSONException is ignored, so a failed put leaves that key and any after it missing.
     */
    public static JSONObject getShoppingCartJsonArray() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TheSkus", selectedShoppingCart.getProductJsonArray());
            jsonObject.put("ThePacks", selectedShoppingCart.getPackJsonArray());
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Same shape as getShoppingCartJsonArray but filled from the selected cart's statistics
     * arrays; a JSONException is likewise ignored.
     */
    public static JSONObject getStatisticsJsonArray() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TheSkus", selectedShoppingCart.getProductStatisticsJsonArray());
            jsonObject.put("ThePacks", selectedShoppingCart.getPackStatisticsJsonArray());
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Linear search of the replaced cart's products by id, compared by value; the first match
     * wins. Returns null when no sync has run, id is null, or nothing matches.
     */
    private static SourceEntity getProductSourceEntity(Long id) {
        SourceEntity thisSourceEntity = null;
        if (null == sourceShoppingCart || null == id) {
            return thisSourceEntity;
        }
        for (Product tempProduct : sourceShoppingCart.getProductList()) {
            if (tempProduct.getId() == id.longValue()) {
                thisSourceEntity = tempProduct.getSourceEntity();
                break;
            }
        }
        return thisSourceEntity;
    }

    /**
     * Pack counterpart of getProductSourceEntity with the same null and first-match rules.
     */
    private static SourceEntity getPackSourceEntity(Long id) {
        SourceEntity thisSourceEntity = null;
        if (null == sourceShoppingCart || null == id) {
            return thisSourceEntity;
        }
        for (Pack tempPack : sourceShoppingCart.getPackList()) {
            if (tempPack.getId() == id.longValue()) {
                thisSourceEntity = tempPack.getSourceEntity();
                break;
            }
        }
        return thisSourceEntity;
    }

    /**
     * One instance per cart operation. start adds the steps in order, each step calls doNext when
     * done, and once an error message is recorded doNext hands off to doLast instead. State moves
     * between steps through the fields below.
     */
    public static class AddProductOrPackTaskList extends MyHandlerList {
        public final static int MODE_ADD = 1;
        public final static int MODE_DEL_TYPE = 2;
        public final static int MODE_CUT_NUM = 3;
        public final static int MODE_EASY = 4;
        long id;
        Product product;
        Pack pack;
        private ShoppingCartListener shoppingCartListener;
        private int mode;
        private MyActivity myActivity;
        /**
         * Starts at -1 and is set by LocalCheckTask; the server queries run only for the two add
         * states, and Final's switches pick the memory and table update from it.
         */
        private int shoppingCartState = -1;
        private String message;
        /**
         * Set only by setErrorMessage and never cleared, so one failure in any step makes Final
         * report failure.
         */
        private boolean isLastError;
        private HttpGroup httpGroup;

        /**
         * Private, so instances are created only inside ShoppingCartController, through its static
         * methods.
         */
        private AddProductOrPackTaskList() {
            super(true);
        }

        private AddProductOrPackTaskList(boolean multiThread) {
            super(multiThread);
        }

        private boolean isLastError() {
            return isLastError;
        }

        public void setShoppingCartListener(ShoppingCartListener shoppingCartListener) {
            this.shoppingCartListener = shoppingCartListener;
        }

        /**
         * Builds and keeps a group of type 1000 on first use when none was passed through
         * setHttpGroup.
         */
        public HttpGroup getHttpGroup() {
            if (httpGroup == null) {
                HttpGroupSetting httpGroupSetting = new HttpGroupSetting();
                httpGroupSetting.setType(1000);
                httpGroupSetting.setMyActivity(myActivity);
                httpGroup = new HttpGroup.HttpGroupaAsynPool(httpGroupSetting);
            }
            return httpGroup;
        }

        public void setHttpGroup(HttpGroup httpGroup) {
            this.httpGroup = httpGroup;
        }

        @Override
        public void start() {
            // Exactly one of product and pack must be set; both or neither throws before any step
            // is added.
            if (product == null && pack == null || product != null && pack != null) {
                throw new RuntimeException("product is null and pack is null or product not null and pack not null");
            }

            // 如果不能买
            if (product != null && TextUtils.equals(product.getJdPrice(), PadApplication.getInstance_2().getString(R.string.no_price))) {
                setErrorMessage(PadApplication.getInstance_2().getString(R.string.product_canot_add_to_car));
                if (shoppingCartListener != null) {
                    shoppingCartListener.onFinish(false, getMessage());
                }
                return;
            }
            // The id is kept for LocalCheckTask and for the delete threads in Final.
            if (null != product) {
                id = product.getId();
            } else if (null != pack) {
                id = pack.getId();
            }
            // Step order is local check, then for products the can-buy and stock queries, then
            // Final; packs go straight from the check to Final.
            add(new LocalCheckTask());
            if (product != null) {
                add(new QueryCanBuyTask());
                add(new QueryStock());
            }
            add(new Final());
            super.start();
        }

        @Override
        public void doNext() {
            // After an error the remaining checks are not run and control passes through doLast.
            if (isLastError()) {
                super.doLast();
            } else {
                super.doNext();
            }
        }

        public Product getProduct() {
            return product;
        }

        /**
         * Keeps what getSimpleClone returns rather than the caller's object; a null product throws
         * NullPointerException here.
         */
        public void setProduct(Product product) {
            this.product = product.getSimpleClone();
        }

        public Pack getPack() {
            return pack;
        }

        public void setPack(Pack pack) {
            this.pack = pack.getSimpleClone();
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * On success applies the memory and table update for product or pack and reports true with
         * a null message; otherwise reports false with the recorded message.
         */
        class Final implements MyHandler {

            private Final() {
            }

            public void run() {
                if (!isLastError()) {
                    if (product != null) {
                        productSuccess();
                    } else if (pack != null) {
                        packSuccess();
                    }
                    if (shoppingCartListener != null) {
                        shoppingCartListener.onFinish(true, null);
                    }
                } else {
                    if (shoppingCartListener != null) {
                        shoppingCartListener.onFinish(false, getMessage());
                    }
                }
            }

            /**
             * Each case changes memory first, then writes the table on a new thread, then posts
             * the icon refresh. The count cases write getProductReference(product), the cart's own
             * entry with its new quantity, rather than the task's product.
             */
            private void productSuccess() {
                switch (shoppingCartState) {
                    case STATE_CODE_ADD_TYPE:
                        shoppingCart.addProductType2Memory(product);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DB_CartTable.insertCart(product);
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_ADD_NUM:
                        shoppingCart.addOneProductNum2Memory(product);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DB_CartTable.updateCart(shoppingCart.getProductReference(product));
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_DEL_TYPE:
                        shoppingCart.delProductType2Memory(product);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DB_CartTable.delCart(id);
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_CUT_NUM:
                        shoppingCart.cutOneProductNum2Memory(product);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DB_CartTable.updateCart(shoppingCart.getProductReference(product));
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    // Any other state, including the initial -1, changes neither memory nor
                    // tables.
                    default:
                        break;
                }

            }

            /**
             * Pack counterpart of productSuccess using the pack table; it has no decrement case,
             * and an unmatched state changes nothing.
             */
            private void packSuccess() {
                switch (shoppingCartState) {
                    case STATE_CODE_ADD_TYPE:
                        shoppingCart.addPackType2Memory(pack);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DB_PacksTable.insertPacksCart(pack);
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_ADD_NUM:
                        shoppingCart.addPackNum2Memory(pack);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DB_PacksTable.updatePacksCart(shoppingCart.getPackReference(pack));
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_DEL_TYPE:
                        shoppingCart.delPackType2Memory(pack);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DB_PacksTable.delPacksCart(id);
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                }
            }
        }

        /**
         * Decides the state or records an error without any network call, and always ends by
         * calling doNext.
         */
        private class LocalCheckTask implements MyHandler {
            public void run() {
                switch (mode) {
                    case MODE_ADD:
                        // The quantity check runs before the type check, so a cart already holding
                        // 1000 units reports over_cart_single_item even for an item already in the
                        // cart.
                        if (checkCount(1)) {
                            shoppingCartState = checkAddProductOrPackType(id);
                            if (STATE_CODE_OVER_PROOF == shoppingCartState) {
                                setErrorMessage(PadApplication.getInstance_2().getString(R.string.over_cart));
                            }
                        } else {
                            setErrorMessage(PadApplication.getInstance_2().getString(R.string.over_cart_single_item));
                        }
                        break;
                    case MODE_DEL_TYPE:
                        shoppingCartState = STATE_CODE_DEL_TYPE;

                        break;
                    case MODE_CUT_NUM:
                        // The new quantity is the cart entry's quantity minus one. Example: 2
                        // becomes 1 and is allowed; 1 would become 0 and is rejected with
                        // over_cart_single_one.
                        int num = shoppingCart.getProductReference(product).getNum() - 1;
                        if (num < 1) {
                            setErrorMessage(PadApplication.getInstance_2().getString(R.string.over_cart_single_one));
                        } else {
                            shoppingCartState = STATE_CODE_CUT_NUM;
                        }
                        break;
                    default:
                        break;
                }
                doNext();

            }
        }

        /**
         * Asks the "canBuy" function about the product's sku id, only for the two add states; any
         * other state passes straight to the next step.
         */
        class QueryCanBuyTask implements MyHandler {

            private QueryCanBuyTask() {
            }

            public void run() {
                if (shoppingCartState != STATE_CODE_ADD_TYPE && STATE_CODE_ADD_NUM != shoppingCartState) {
                    doNext();
                } else {
                    HttpSetting httpSetting = new HttpSetting();
                    httpSetting.setFunctionId("canBuy");
                    httpSetting.putJsonParam("skuId", product.getId() + "");
                    httpSetting.setListener(new HttpGroup.OnCommonListener() {
                        @Override
                        public void onReady(HttpSettingParams httpSettingParams) {
                        }

                        @Override
                        public void onError(HttpError httpError) {
                            // A transport failure is recorded as server_busy, and doNext then
                            // hands off to the last step.
                            setErrorMessage(PadApplication.getInstance_2().getString(R.string.server_busy));
                            doNext();
                        }

                        @Override
                        public void onEnd(HttpResponse httpResponse) {
                            JSONObjectProxy jsonObjectProxy = httpResponse.getJSONObject();
                            JSONObjectProxy canBuyJsonObject = jsonObjectProxy.getJSONObjectOrNull("canBuy");
                            if (canBuyJsonObject == null) {
                                setErrorMessage(PadApplication.getInstance_2().getString(R.string.server_busy));
                                doNext();
                                return;
                            }
                            // Flag true lets the chain continue. Otherwise a non-empty Message
                            // becomes the error; Flag false with an empty Message records nothing
                            // and the add goes on.
                            Boolean flag = canBuyJsonObject.getBooleanOrNull("Flag");
                            String message = canBuyJsonObject.getStringOrNull("Message");
                            if (flag != null && flag) {

                            } else {
                                if (!TextUtils.isEmpty(message)) {
                                    setErrorMessage(message);
                                }
                            }
                            doNext();
                        }
                    });
                    httpSetting.setNotifyUser(true);
                    getHttpGroup().add(httpSetting);
                }
            }
        }

        /**
         * Skipped when the product's province stock flag is true, and for non-add states;
         * otherwise asks the "stock" function with the sku and province ids.
         */
        class QueryStock implements MyHandler {

            private QueryStock() {
            }

            @Override
            public void run() {
                Boolean provinceStockFlag = product.getProvinceStockFlag();
                if (provinceStockFlag != null && provinceStockFlag) {
                    doNext();
                } else {
                    if (shoppingCartState != STATE_CODE_ADD_TYPE && STATE_CODE_ADD_NUM != shoppingCartState) {
                        doNext();
                    } else {
                        HttpSetting httpSetting = new HttpSetting();
                        httpSetting.setFunctionId("stock");
                        httpSetting.putJsonParam("skuId", product.getId() + "");
                        httpSetting.putJsonParam("provinceId", product.getProvinceID() + "");
                        httpSetting.setListener(new HttpGroup.OnCommonListener() {
                            @Override
                            public void onReady(HttpSettingParams httpSettingParams) {
                            }

                            @Override
                            public void onError(HttpError httpError) {
                                setErrorMessage(PadApplication.getInstance_2().getString(R.string.server_busy));
                                doNext();
                            }

                            @Override
                            public void onEnd(HttpResponse httpResponse) {
                                JSONObjectProxy stockJsonObject = httpResponse.getJSONObject();
                                if (stockJsonObject == null) {
                                    setErrorMessage(PadApplication.getInstance_2().getString(R.string.server_busy));
                                    doNext();
                                    return;
                                }
                                // A missing or false "flag" records product_no_stock; a null body
                                // records server_busy instead.
                                Boolean flag = stockJsonObject.getBooleanOrNull("flag");
                                if (flag != null && flag) {

                                } else {
                                    setErrorMessage(PadApplication.getInstance_2().getString(R.string.product_no_stock));
                                }
                                doNext();
                            }
                        });
                        httpSetting.setNotifyUser(true);
                        getHttpGroup().add(httpSetting);
                    }
                }
            }
        }

        /**
         * Null while no error has been recorded; otherwise the latest message passed to
         * setErrorMessage.
         */
        public String getMessage() {
            return message;
        }

        /**
         * A later call overwrites the message; the error flag stays set either way.
         */
        public void setErrorMessage(String message) {
            this.message = message;
            isLastError = true;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public void setMyActivity(MyActivity myActivity) {
            this.myActivity = myActivity;
        }
    }


    /**
     * Rebuilds one cart from the cartInfo object: Init swaps in a new cart, then the Skus, Gifts
     * and Suits arrays are parsed into it when present, then Final finishes.
     */
    static class ParseJsonObjecTaskList extends MyHandlerList {
        private String imageDomain;
        private MyActivity myActivity;
        private JSONObjectProxy jsonObjectProxy;
        private JSONArrayPoxy skusJSONArrayPoxy;
        private JSONArrayPoxy giftsJSONArrayPoxy;
        private JSONArrayPoxy suitsJSONArrayPoxy;
        private ShoppingCartListener parseJsonListener;
        private String freightMessage;
        /**
         * Chooses the target: true rebuilds the selected cart, false rebuilds the whole cart and
         * its tables.
         */
        private boolean isOnlySelected;

        public ParseJsonObjecTaskList() {
            super(true);
        }


        public void setOnlySelected(boolean isOnlySelected) {
            this.isOnlySelected = isOnlySelected;
        }

        public ParseJsonObjecTaskList(boolean isAddDynamic) {
            super(isAddDynamic);
        }

        public String getImageDomain() {
            return imageDomain;
        }

        public void setParseJsonListener(ShoppingCartListener parseJsonListener) {
            this.parseJsonListener = parseJsonListener;
        }

        public void setImageDomain(String imageDomain) {
            this.imageDomain = imageDomain;
        }

        public void setJsonObjectProxy(JSONObjectProxy jsonObjectProxy) {
            this.jsonObjectProxy = jsonObjectProxy;
        }

        public JSONObjectProxy getJsonObjectProxy() {
            return jsonObjectProxy;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public void setMyActivity(MyActivity myActivity) {
            this.myActivity = myActivity;
        }

        public void setFreightMessage(String freightMessage) {
            this.freightMessage = freightMessage;
        }

        public String getFreightMessage() {
            return freightMessage;
        }

        @Override
        public void start() {
            // The three arrays are read before the steps are added, so only arrays present in the
            // reply get a parse step.
            skusJSONArrayPoxy = getJsonObjectProxy().getJSONArrayOrNull("Skus");
            giftsJSONArrayPoxy = getJsonObjectProxy().getJSONArrayOrNull("Gifts");
            suitsJSONArrayPoxy = getJsonObjectProxy().getJSONArrayOrNull("Suits");
            add(new Init());
            if (skusJSONArrayPoxy != null) {
                add(new ParseSkus());
            }
            if (giftsJSONArrayPoxy != null) {
                add(new ParseGift());
            }
            if (suitsJSONArrayPoxy != null) {
                add(new ParseSuits());
            }
            add(new Final());
            super.start();
        }

        @Override
        public void doNext() {
            super.doNext();
        }

        class Final implements MyHandler {

            private Final() {
            }

            /**
             * A full sync writes the rebuilt cart back to both tables on a new thread and posts an
             * icon refresh; success is reported whenever this step runs.
             */
            public void run() {
                if (!isOnlySelected) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DB_PacksTable.insertAllPacksCart(shoppingCart.getPackList());
                            DB_CartTable.insertAllCart(shoppingCart.getProductList());
                        }
                    }).start();
                    updateCartIcon(getMyActivity());
                }

                if (parseJsonListener != null) {
                    parseJsonListener.onFinish(true, null);
                }
            }
        }

        private class Init implements MyHandler {

            /**
             * The outgoing cart is saved in sourceShoppingCart before the replacement is built
             * from the same cartInfo object, so the parse steps that follow can look up
             * SourceEntity values in it.
             */
            public void run() {
                JSONObjectProxy jsonObjectProxy = getJsonObjectProxy();
                if (isOnlySelected) {
                    sourceShoppingCart = selectedShoppingCart;
                    selectedShoppingCart = new ShoppingCart(jsonObjectProxy);
                    selectedShoppingCart.setFreightMessage(getFreightMessage());
                } else {
                    sourceShoppingCart = shoppingCart;
                    shoppingCart = new ShoppingCart(jsonObjectProxy);
                    shoppingCart.setFreightMessage(getFreightMessage());
                }
                // For a full sync this runs on the new whole cart and empties both tables before
                // parsing; Final later inserts the rebuilt contents.
                if (!isOnlySelected) {
                    initShoppingCart();
                }
                doNext();
            }
        }

        private class ParseGift implements MyHandler {

            public void run() {
                Product product = null;

                // Each entry's MainSku becomes a product with the entry's Num and, when present,
                // its Gifts list attached; entries without MainSku are skipped.
                for (int k = 0; k < giftsJSONArrayPoxy.length(); k++) {
                    JSONObjectProxy jsonObjectProxy = giftsJSONArrayPoxy.getJSONObjectOrNull(k);
                    JSONObjectProxy productjsonObjectProxy = jsonObjectProxy.getJSONObjectOrNull("MainSku");
                    JSONArrayPoxy giftjsonArrayProxy = jsonObjectProxy.getJSONArrayOrNull("Gifts");
                    if (productjsonObjectProxy != null) {
                        product = new Product(productjsonObjectProxy, 9, new Object[]{getImageDomain()});
                        product.setNum(jsonObjectProxy.getIntOrNull("Num"));
                    } else {
                        continue;
                    }
                    if (giftjsonArrayProxy != null) {
                        ArrayList<Product> tempGiftList = Product.toList(giftjsonArrayProxy, 9, new Object[]{getImageDomain()});
                        product.setGiftList(tempGiftList);
                    }
                    SourceEntity sourceEntity = getProductSourceEntity(product.getId());
                    product.setSourceEntity(sourceEntity);
                    if (isOnlySelected) {
                        selectedShoppingCart.addProductType2Memory(product);
                    } else {
                        shoppingCart.addProductType2Memory(product);
                    }
                }
                doNext();
            }
        }

        private class ParseSkus implements MyHandler {

            public void run() {
                Product product;
                // Every element of Skus becomes one product, given the matching SourceEntity from
                // the replaced cart, and is added to the target cart.
                JSONObjectProxy jsonObjectProxy = new JSONObjectProxy();
                for (int k = 0; k < skusJSONArrayPoxy.length(); k++) {
                    jsonObjectProxy = skusJSONArrayPoxy.getJSONObjectOrNull(k);
                    product = new Product(jsonObjectProxy, 9, new Object[]{getImageDomain()});
                    SourceEntity sourceEntity = getProductSourceEntity(product.getId());
                    product.setSourceEntity(sourceEntity);
                    if (isOnlySelected) {
                        selectedShoppingCart.addProductType2Memory(product);
                    } else {
                        shoppingCart.addProductType2Memory(product);
                    }
                }
                doNext();
            }
        }

        private class ParseSuits implements MyHandler {

            public void run() {
                Product product;
                if (suitsJSONArrayPoxy != null) {
                    for (int k = 0; k < suitsJSONArrayPoxy.length(); k++) {
                        try {
                            // Only SuitType 10 and 6 are handled: a type 10 suit adds each of its
                            // Skus as a separate product, a type 6 suit becomes one Pack; other
                            // types add nothing.
                            if (suitsJSONArrayPoxy.getJSONObject(k).getIntOrNull("SuitType") != null && suitsJSONArrayPoxy.getJSONObject(k).getInt("SuitType") == 10) {
                                JSONArrayPoxy jsonSkusOfSuites = suitsJSONArrayPoxy.getJSONObject(k).getJSONArrayOrNull("Skus");
                                if (jsonSkusOfSuites != null) {
                                    ArrayList<Product> packList = Product.toList(jsonSkusOfSuites, 9, new Object[]{getImageDomain()});
                                    for (int i = 0; packList != null && i < packList.size(); i++) {
                                        product = packList.get(i);
                                        SourceEntity sourceEntity = getProductSourceEntity(product.getId());
                                        product.setSourceEntity(sourceEntity);
                                        if (isOnlySelected) {
                                            selectedShoppingCart.addProductType2Memory(product);
                                        } else {
                                            shoppingCart.addProductType2Memory(product);
                                        }
                                    }
                                }
                            }

                            if (suitsJSONArrayPoxy.getJSONObject(k).getIntOrNull("SuitType") != null && suitsJSONArrayPoxy.getJSONObject(k).getInt("SuitType") == 6) {
                                Pack pack = new Pack(suitsJSONArrayPoxy.getJSONObject(k), 1, new Object[]{getImageDomain()});
                                SourceEntity sourceEntity = getPackSourceEntity(pack.getId());
                                pack.setSourceEntity(sourceEntity);
                                if (isOnlySelected) {
                                    selectedShoppingCart.addPackType2Memory(pack);
                                } else {
                                    shoppingCart.addPackType2Memory(pack);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
                doNext();
            }
        }

    }

    /**
     * On success msg is null; on failure it is the recorded error message or, for sync failures,
     * null.
     */
    public interface ShoppingCartListener {
        void onFinish(boolean successFlag, String msg);
    }

    /**
     * errorProductMap holds each failed product from the list with its message, and is empty when
     * no failure carried a message.
     */
    public interface AddProductListListener {
        void onFinish(boolean successFlag, HashMap<Product, String> errorProductMap);
    }
}
