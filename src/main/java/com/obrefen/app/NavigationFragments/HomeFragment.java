/*
 * Builds the home screen: it inflates the layout, wires up search, the hint overlays and a "show
 * more" button, then on every resume starts five independent asynchronous HTTP requests. Their
 * results fill a category list, a grid of latest products, a paged grid of more products, an
 * auto-advancing slide show and a cart badge. Each request runs on an OkHttp background thread and
 * hops back to the UI thread through the hosting Activity before it touches views or the lists
 * behind the adapters. The lists are created once in onCreateView and changed in place, so the
 * adapters built there keep seeing them and only need notifyDataSetChanged. Paging state lives in
 * limit, which getMore and its callback advance by six per page, and the slide timer is cancelled
 * in onPause and replaced on each slide show load.
 */
package com.obrefen.app.NavigationFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.CategoryProductsAdapter;
import com.obrefen.app.Adapters.ProductPriceAdapter;
import com.obrefen.app.Adapters.ProductsAdapter;
import com.obrefen.app.ConfirmPaymentActivity;
import com.obrefen.app.Fragments.SlideShowFragment;
import com.obrefen.app.MainActivity;
import com.obrefen.app.Models.CategoryProductsModel;
import com.obrefen.app.Models.FeaturedModel;
import com.obrefen.app.Models.ProductModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.SearchActivity;
import com.obrefen.app.Others.MasterActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.rd.PageIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
/**
 * Set from getContext() in onCreateView; every network callback casts it to Activity to reach
 * runOnUiThread, so it must come from an Activity.
 */
Context context;
EditText search_text;
LinearLayout hint_1,linaer_hint_1,search_button,show_more;
/**
 * Static, so these hold the views of whichever instance of this fragment last ran onCreateView,
 * and code outside the instance can reach them; here only the hint_4 dismiss listener uses them.
 */
public static LinearLayout hint_4,linaer_hint_4;
TextView notification_cart;
ViewPager viewPager;
/**
 * Backs the slide show pager; JsonSlideShow clears and refills it, and the pager adapter reads it
 * live for its count and items.
 */
public List<FeaturedModel> pager_list;
PageIndicatorView pageIndicatorView;
SpinKitView spin_kit;
RecyclerView recycler_view_category_products,recycler_view_more_products,recycler_view_last_products;
RecyclerView.LayoutManager mLayoutManager;
    /**
     * Backs CategoryProductsAdapter; SetJSON replaces its contents in place.
     */
    List<CategoryProductsModel> mList;
    CategoryProductsAdapter adapter;
    ProductsAdapter last_product_adapter;
    /**
     * productModel backs the latest-products grid and is replaced by SetLastJSON;
     * more_products_list builds up page after page through SetMoreJSON.
     */
    List<ProductModel> productModel,more_products_list;
    /**
     * Offset of the next "more products" page: 0 for a fresh load, then raised by 6 after each
     * successful page response, so taps ask for 0, 6, 12 and so on.
     */
    int limit=0;
    ProductPriceAdapter more_adapter;
    /**
     * The slide show's timer; onPause cancels it and the next load in onResume starts a new one.
     */
    CountDownTimer slide_timer;
    public HomeFragment() {
        // Required empty public constructor
    }


    /**
     * Only builds views and listeners and sets up the one-time hint and payment prompt; no data is
     * fetched here, because onResume starts every load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_home, container, false);
        context=getContext();
        pager_list=new ArrayList<>();
        search_button=view.findViewById(R.id.search_button);
        hint_1=view.findViewById(R.id.hint_1);
        hint_4=view.findViewById(R.id.hint_4);
        linaer_hint_1=view.findViewById(R.id.linaer_hint_1);
        linaer_hint_4=view.findViewById(R.id.linaer_hint_4);
        notification_cart=view.findViewById(R.id.notification_cart);
        show_more=view.findViewById(R.id.show_more);
        viewPager=view.findViewById(R.id.view_pager);
        search_text=view.findViewById(R.id.search_text);
        pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        spin_kit=view.findViewById(R.id.spin_kit);
        recycler_view_category_products = (RecyclerView) view.findViewById(R.id.recycler_view_category_products);
        recycler_view_more_products = (RecyclerView) view.findViewById(R.id.recycler_view_more_products);
        recycler_view_last_products = (RecyclerView) view.findViewById(R.id.recycler_view_last_products);

        // The lists must exist before the adapters take them; the adapters keep these same
        // references, so later code clears and adds to them instead of assigning new lists.
        mList = new ArrayList<>();
        productModel= new ArrayList<>();
        more_products_list= new ArrayList<>();

        // The category list scrolls vertically in one column, while the latest and more-products
        // grids use two columns each.
        mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recycler_view_category_products.setLayoutManager(mLayoutManager);
        recycler_view_last_products.setLayoutManager(new GridLayoutManager(context,2));

        recycler_view_category_products.setHasFixedSize(true);
        recycler_view_last_products.setHasFixedSize(true);
        // Nested scrolling is turned off only for the latest-products grid; the other two lists
        // keep the default.
        recycler_view_last_products.setNestedScrollingEnabled(false);
        // The raw ArrayList casts succeed because each list was created as an ArrayList just
        // above.
        adapter = new CategoryProductsAdapter(context, (ArrayList) mList);
        last_product_adapter=new ProductsAdapter(context,(ArrayList) productModel);
        recycler_view_category_products.setAdapter(adapter);
        recycler_view_last_products.setAdapter(last_product_adapter);

        recycler_view_more_products.setHasFixedSize(true);
        recycler_view_more_products.setLayoutManager(new GridLayoutManager(context, 2));
         more_adapter=new ProductPriceAdapter(context,(ArrayList) more_products_list);
        recycler_view_more_products.setAdapter(more_adapter);



        //first hint
        SharedPreferences settings = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String sponsor_id =  settings.getString("sponsor_id", null);
        // "start1" defaults to true, so the first hint shows on the first run; the flag is then
        // stored as false with commit(), which writes synchronously, and later creations of the
        // view hide the hint.
        if(settings.getBoolean("start1", true)){
            hint_1.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("start1", false);
            editor.commit();
        }
            else{
            hint_1.setVisibility(View.GONE);
        }

        String payment_number=settings.getString("payment_number",null);
        // The payment dialog appears only when the stored value is exactly "0"; a missing key
        // (null) or any other value skips it. While the value stays "0" it appears every time this
        // view is created.
        if(payment_number!=null) {
            if (payment_number.equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("تأكيد الحوالة");
                // Cancelable, so back or a tap outside closes it without starting the confirmation
                // screen.
                builder.setCancelable(true);
                builder.setMessage("لقد قمت مؤخرا بإرسال طلب الحصول على راعي رسمي لتطبيق obrefen ، يجب عليك ارسال حوالة إلى حساب رقم 888888 في بنك فلسطين ،" +
                        " هل قمت بإرسال الحوالة ؟ ");
                // The positive button opens ConfirmPaymentActivity; nothing here changes
                // payment_number, so leaving that screen is up to that activity.
                builder.setPositiveButton("قمت بإرسال الحوالة",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, ConfirmPaymentActivity.class);
                                startActivity(intent);
                            }
                        });

                builder.setNegativeButton("لم أقم بعد",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }

        // Tapping the first hint hides it and shows hint_2, a static view owned by MainActivity,
        // which moves the user on to the next hint.
        linaer_hint_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hint_1.setVisibility(View.GONE);
                MainActivity.hint_2.setVisibility(View.VISIBLE);
            }
        });

        // Only the keyboard's search action is handled and consumed (true); any other action
        // returns false so the default handling still runs. Empty text marks the field with an
        // error instead of searching.
        search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(search_text.getText().length() == 0){
                        search_text.setError( "قم بكتابة نص للبحث !" );
                    }
                    else{
                        performSearch(search_text.getText().toString());
                    }

                    return true;
                }
                return false;
            }
        });

        // Same empty check as the keyboard action, but it reports through a toast instead of a
        // field error.
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(search_text.getText().length() == 0){
                    Toast.makeText(context, "قم بكتابة النص للبحث !", Toast.LENGTH_SHORT).show();
                }
                else{
                    performSearch(search_text.getText().toString());
                }
            }
        });

        // When the more-products grid is hidden, the first tap only reveals it, showing the page
        // that getMore(0) loaded in onResume; once it is visible, each tap fetches the next page
        // at the current limit.
        show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recycler_view_more_products.getVisibility() == View.GONE)
                recycler_view_more_products.setVisibility(View.VISIBLE);
                else
                    getMore(limit);
            }
        });
        // Tapping the fourth hint just hides it; no preference is stored here.
        linaer_hint_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hint_4.setVisibility(View.GONE);
            }
        });


        return view;
    }

    /**
     * Passes the raw text as the "search" extra with no trimming, so text of only spaces gets past
     * the length checks and is searched as is.
     */
    void performSearch(String text){
        Intent intent=new Intent(context, SearchActivity.class);
        intent.putExtra("search",text);
        startActivity(intent);
    }
    /**
     * Shows the spinner, fetches the latest products and expects a JSON object whose "data" field
     * holds the product array; the spinner is hidden on success, on I/O failure, and through
     * MasterActivity.fetchFailed on a non-success status.
     */
    void getLast(){
        spin_kit.setVisibility(View.VISIBLE);
        // Each request builds its own client with 9999-second connect, write and read timeouts, so
        // a stalled request waits a very long time instead of failing soon.
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(9999, TimeUnit.SECONDS);
        b.writeTimeout(9999, TimeUnit.SECONDS);
        b.readTimeout(9999, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_LAST_PRODUCTS).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d("erro_connection",e.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body and can be read only once, so it is read here on the
                // background thread and captured in a final local for the UI runnable.
                final String myresponse = response.body().string();

                if(response.isSuccessful()){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("last_producst", myresponse);
                            spin_kit.setVisibility(View.GONE);
                            try {
                                JSONObject jsonObject = new JSONObject(myresponse);
                                // A response with no "data" field leaves the current grid as it
                                // was, with nothing logged.
                                if (jsonObject.has("data"))
                                    SetLastJSON(jsonObject.getString("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    });
                }else{
                    // The Activity and spinner are passed on so that method can deal with the
                    // failed status; no toast is shown here.
                    MasterActivity.fetchFailed((Activity) context, spin_kit);
                }

            }
        });
    }
    /**
     * Unlike getLast, shows no spinner, expects the body itself to be the JSON array with no
     * "data" wrapper, and ignores a non-success status without any message.
     */
    void getCateogryProducts(){

        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(9999, TimeUnit.SECONDS);
        b.writeTimeout(9999, TimeUnit.SECONDS);
        b.readTimeout(9999, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_CATEGORY_PRODUCTS).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();

                if(response.isSuccessful()){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("rsponseCategories", myresponse);
                     SetJSON(myresponse);
                        }
                    });
                }

            }
        });
    }
    /**
     * Clears first, so each reload replaces the categories instead of adding to them. getString
     * throws on an absent key, so one entry missing any of the five fields stops the loop, leaves
     * the list with only the entries parsed before it, and skips notifyDataSetChanged.
     */
    void SetJSON(String response){
        try {
            mList.clear();
            JSONArray jsonarray = new JSONArray(response);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                CategoryProductsModel model = new CategoryProductsModel();
                model.setId(jsonObject.getString("id"));
                model.setName(jsonObject.getString("name_ar"));
                model.setImage(jsonObject.getString("image"));
                model.setStatus(jsonObject.getString("status"));
                // The category's products are stored as a raw JSON string, which the adapter takes
                // as is.
                model.setProducts(jsonObject.getString("products"));
                mList.add(model);
            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
    /**
     * Replaces the latest products. Each field is read only if present, so a missing key leaves
     * that model property at whatever ProductModel holds by default instead of aborting the whole
     * list; a malformed array still throws and its message is shown in a toast.
     */
    void SetLastJSON(String response){
        try {
            productModel.clear();
            JSONArray jsonarray = new JSONArray(response);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                ProductModel model = new ProductModel();

                if (jsonObject.has("id"))
                    model.setId(jsonObject.getString("id"));
                if (jsonObject.has("name"))
                    model.setName(jsonObject.getString("name"));
                if (jsonObject.has("description"))
                    model.setDescription(jsonObject.getString("description"));
                if (jsonObject.has("image"))
                    model.setImage(jsonObject.getString("image"));
                if (jsonObject.has("store_id"))
                    model.setStore_id(jsonObject.getString("store_id"));
                if (jsonObject.has("category_id"))
                    model.setCategory_id(jsonObject.getString("category_id"));
                if (jsonObject.has("gender"))
                    model.setGender(jsonObject.getString("gender"));
                if (jsonObject.has("price"))
                    model.setPrice(jsonObject.getString("price"));
                if (jsonObject.has("options"))
                    model.setOptions(jsonObject.getString("options"));
                productModel.add(model);
            }
            last_product_adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();;

        }
    }

    /**
     * Unlike SetLastJSON it never clears, so each page is appended to the ones already shown; the
     * list is cleared only by getMore's callback for offset 0.
     */
    void SetMoreJSON(String response){
        try {

            JSONArray jsonarray = new JSONArray(response);
            // Pages hold up to 6 items, so a shorter page means nothing is left: 4 items hides
            // "show more". An exactly full page of 6 keeps it visible, and if the next tap returns
            // 0 items that hides it then.
            if(jsonarray.length() < 6)show_more.setVisibility(View.GONE);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                ProductModel model = new ProductModel();

                if (jsonObject.has("id"))
                    model.setId(jsonObject.getString("id"));
                if (jsonObject.has("name"))
                    model.setName(jsonObject.getString("name"));
                if (jsonObject.has("description"))
                    model.setDescription(jsonObject.getString("description"));
                if (jsonObject.has("image"))
                    model.setImage(jsonObject.getString("image"));
                if (jsonObject.has("store_id"))
                    model.setStore_id(jsonObject.getString("store_id"));
                if (jsonObject.has("category_id"))
                    model.setCategory_id(jsonObject.getString("category_id"));
                if (jsonObject.has("gender"))
                    model.setGender(jsonObject.getString("gender"));
                if (jsonObject.has("price"))
                    model.setPrice(jsonObject.getString("price"));
                if (jsonObject.has("options"))
                    model.setOptions(jsonObject.getString("options"));
                more_products_list.add(model);
            }
            more_adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();;

        }
    }

    /**
     * Fetches the slide show entries; like the category call, the body is expected to be the bare
     * array, and a non-success status is ignored.
     */
    void getSlideShow(){
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(9999, TimeUnit.SECONDS);
        b.writeTimeout(9999, TimeUnit.SECONDS);
        b.readTimeout(9999, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_SLIDE_SHOW).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();

                if(response.isSuccessful()){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("slide_show", myresponse);
                        JsonSlideShow(myresponse);
                        }
                    });
                }

            }
        });
    }
    /**
     * Refills pager_list, then always rebuilds the pager adapter, indicator and timer, even when
     * parsing failed part way, using whatever entries were added before the error.
     */
    private void JsonSlideShow(String respons){
        try {
            pager_list.clear();
            JSONArray jsonarray = new JSONArray(respons);

            for (int i = 0; i < jsonarray.length(); i++) {
                Random rnd = new Random();

                // nextInt(3) returns 0, 1 or 2, so each entry shows one of its images img1, img2
                // or img3 at random; a 2 gives "img3". All three images are also stored separately
                // below.
                int nombre_aleatoire = 1 + rnd.nextInt(3);
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                FeaturedModel model = new FeaturedModel();
                // Every key is read with getString, so one entry missing any field throws and ends
                // the loop at that entry.
                model.setImage(jsonObject.getString("img"+nombre_aleatoire));
                model.setWebsite(jsonObject.getString("website"));
                model.setId(jsonObject.getString("id"));
                model.setName(jsonObject.getString("name"));
                model.setLogo(jsonObject.getString("logo"));
                model.setDescription(jsonObject.getString("description"));
                model.setFacebook(jsonObject.getString("facebook"));
                model.setInstagram(jsonObject.getString("instagram"));
                model.setTwitter(jsonObject.getString("twitter"));
                model.setEmail(jsonObject.getString("email"));
                model.setImg1(jsonObject.getString("img1"));
                model.setImg2(jsonObject.getString("img2"));
                model.setImg3(jsonObject.getString("img3"));
                model.setType("slide_show");
                pager_list.add(model);
            }



        } catch (JSONException e) {
            e.printStackTrace();

        }
        // getCount ignores the stored size and reads pager_list.size() each time, so the count
        // always matches the list.
        adapter adapter = new adapter(getFragmentManager(), pager_list.size());
        pageIndicatorView.setCount(adapter.getCount());
        pageIndicatorView.setSelection(1);
        viewPager.setAdapter(adapter);
        // Advances the slides every 10 seconds. 300000000 ms is about 83 hours, so in practice it
        // keeps ticking until onPause or the next load cancels it.
        if(slide_timer!=null) slide_timer.cancel();
        slide_timer = new CountDownTimer(300000000, 10000) {

            // Moves one slide forward per tick and wraps to the first after the last: with 3
            // slides and current item 2, size 3 equals 2+1, so it jumps to 0.
            public void onTick(long millisUntilFinished) {
                int current=viewPager.getCurrentItem();
                if(pager_list.size()==current+1){
                    viewPager.setCurrentItem(0);
                }else{
                    viewPager.setCurrentItem(current+1);
                }
            }

            public void onFinish() {
            }
        }.start();

        // Keeps the dot indicator in step with the selected page, for both swipes and the timer's
        // moves.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }

        });


    }

    /**
     * Requests one page of more products at the given offset, filtered by the stored "gender"
     * preference. Offset 0 starts a fresh list and any other offset appends; the spinner is shown
     * for the whole request.
     */
    void getMore(int limit_number){
        SharedPreferences settings = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // A fresh first page starts the offset again at once, so a tap before its answer asks for
        // page 0 too.
        if(limit_number == 0) limit = 0;
        spin_kit.setVisibility(View.VISIBLE);
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(9999, TimeUnit.SECONDS);
        b.writeTimeout(9999, TimeUnit.SECONDS);
        b.readTimeout(9999, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        // The path is the base URL, then the offset, then the gender, which defaults to "all":
        // offset 12 with no stored gender ends in "/12/all".
        Request request = new Request.Builder().url(AppConfig.URL_GET_MORE_PRODUCTS+"/"+limit_number+"/"+settings.getString("gender","all")).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();

                if(response.isSuccessful()){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("more_products", myresponse);
                            spin_kit.setVisibility(View.GONE);
                            // Offset 0 means a fresh first page, so the old list is cleared, the
                            // offset starts again and "show more" shows until a short page hides
                            // it; any other offset appends to what is already shown.
                            if(limit_number == 0){
                                more_products_list.clear();
                                limit = 0;
                                show_more.setVisibility(View.VISIBLE);
                            }
                            // The offset grows before the body is parsed, so it moves on even if
                            // the response has no "data": getMore(0) leaves limit at 6, and the
                            // next tap sends getMore(6), which leaves 12.
                            limit +=6;
                            try {
                                JSONObject jsonObject = new JSONObject(myresponse);
                                if (jsonObject.has("data"))
                                    SetMoreJSON(jsonObject.getString("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    });
                }else{
                    // As in getLast, a non-success status goes to MasterActivity.fetchFailed with
                    // the spinner, and the offset stays where it was.
                    MasterActivity.fetchFailed((Activity) context, spin_kit);
                }

            }
        });
    }

    /**
     * Pager adapter for the slide show; as an inner class it reads the enclosing fragment's
     * pager_list directly, and creates a new SlideShowFragment for a position whenever the pager
     * asks for one.
     */
    public class adapter extends FragmentPagerAdapter {
        int size;
        public adapter(FragmentManager fm, int s) {
            super(fm);
            size = s;
        }

        @Override
        public Fragment getItem(int i) {
            FeaturedModel model = pager_list.get(i);
            return new SlideShowFragment(model);
        }

        @Override
        public int getCount() {
            return pager_list.size();
        }
    }

    /**
     * Every resume, including each return from another screen, reloads all five sections; the
     * requests run at the same time, so their answers can arrive in any order.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCateogryProducts();
        getLast();
        getSlideShow();
        getMore(0);
        getCartNumber();
    }

    /**
     * Stops the slide timer so the pager doesn't advance while the fragment is paused; the next
     * getSlideShow after resuming starts a new timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(slide_timer!=null) slide_timer.cancel();
    }
    /**
     * Asks for the cart item count of the stored user id, sending "-1" when no id is stored. A
     * count of "0" hides the badge, above 9 shows "+9" (so "12" shows "+9"), and anything else
     * shows the number itself.
     */
    void getCartNumber(){
        SharedPreferences settings = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String user_id =  settings.getString("id","-1");

        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(9999, TimeUnit.SECONDS);
        b.writeTimeout(9999, TimeUnit.SECONDS);
        b.readTimeout(9999, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_CART_NUMBER+"/"+user_id).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();

                if(response.isSuccessful()){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("count_notification", myresponse);
                                JSONObject jsonObject = new JSONObject(myresponse);
                                // A missing "count_number" leaves the badge as it was. A
                                // non-numeric value other than "0" throws in parseInt; the general
                                // catch swallows that, leaving the badge visible with its previous
                                // text.
                                if(jsonObject.has("count_number")){
                                    if(jsonObject.getString("count_number").equals("0")){
                                        notification_cart.setVisibility(View.GONE);
                                    }else{
                                        notification_cart.setVisibility(View.VISIBLE);
                                        if(Integer.parseInt(jsonObject.getString("count_number")) > 9){
                                            notification_cart.setText("+9");
                                        }
                                        else{
                                            notification_cart.setText(jsonObject.getString("count_number"));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }catch (Exception e){

                            }
                        }
                    });
                }

            }
        });
    }
}
