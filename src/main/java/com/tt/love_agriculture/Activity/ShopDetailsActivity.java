/*
 * Shows the current user's store profile and passes it on to the edit screen. onCreate binds the
 * views, GETs "store/info", fills the text fields, and loads up to four images with Glide from
 * "files/" URLs built from comma-separated file-name fields. The raw logo, idCard,
 * businesslicence, location and id values are kept in fields because the change button forwards
 * them, while the other extras are read back from the TextViews. Tapping change before the
 * response arrives forwards null for the field-backed extras and the layout text for the rest.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.ShopDetailsBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.Arrays;
import java.util.List;

public class ShopDetailsActivity extends AppCompatActivity {
      private ImageView backIv;
      private TextView changeTv;
      private ImageView oneIv,twoIv,threeIv;
      private TextView nameTv,telTv,addressTv,addressDetailsTv,typeTv,shopTv;
      private RoundedImageView headIv;
      private TextView shopnameTv;
    /**
     * Holds the location alone, without the detail part, unlike addressTv, which shows both
     * joined.
     */
    private String address;
    private String logo;
    private String id;
    private String idCard;
    private String businesslicence;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetails);
        oneIv = (ImageView) findViewById(R.id.front_shopdetails_img);
        twoIv = (ImageView) findViewById(R.id.back_shopdetails_img);
        threeIv = (ImageView) findViewById(R.id.yyzz_shopdetails_img);
        backIv = (ImageView) findViewById(R.id.back_shopdetails_iv);
        changeTv = (TextView) findViewById(R.id.change_shopdetails_tv);
        nameTv= (TextView) findViewById(R.id.name_shopdetails);
        telTv= (TextView) findViewById(R.id.tel_shopdetails_tv);
        addressTv= (TextView) findViewById(R.id.address_shop_details_tv);
        addressDetailsTv= (TextView) findViewById(R.id.detail_address_shopdetails_tv);
        typeTv= (TextView) findViewById(R.id.shop_type_shopdetails_tv);
        shopTv= (TextView) findViewById(R.id.shop_profile_shopdetails_tv);
        headIv= (RoundedImageView) findViewById(R.id.head_shopdetails_iv);
        shopnameTv=(TextView)findViewById(R.id.shopname_shopdetails_tv);
        // All views must be bound before this call, since the callback writes to them.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "store/info", this, new OkHttpClientManager.ResultCallback<ShopDetailsBean>() {
            @Override
            public void onError(Request request, Exception e) {
                changeTv.setEnabled(false);
                Toast.makeText(ShopDetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ShopDetailsBean response) {
                    nameTv.setText(response.getStore().getRealname());
                      telTv.setText(response.getStore().getPhonenumber());
                      // Location and detail are joined with no separator, e.g. "A" and "B" give
                      // "AB", and a null part appears as the text "null".
                      addressTv.setText(response.getStore().getLocation()+response.getStore().getDetaillocation());
                    shopnameTv.setText(response.getStore().getStorename());
                    address=response.getStore().getLocation();
                    addressDetailsTv.setText(response.getStore().getDetaillocation());
                    id=response.getStore().getId();
                    // Only "FA" and "DE" are mapped; any other type leaves typeTv with its layout
                    // text, which is then forwarded as the "type" extra.
                    if(response.getStore().getStoretype().equals("FA")){
                          typeTv.setText("厂家");
                    }else if(response.getStore().getStoretype().equals("DE")){
                        typeTv.setText("经销商");
                    }
                      shopTv.setText(response.getStore().getStoredesc());
                      logo=response.getStore().getLogo();
                      // A null logo passes the "".equals test and is caught by the null check, so
                      // both null and empty skip loading.
                      if(!"".equals(logo)&&logo!=null){
                          // Only the first comma-separated name is used, e.g. "a.jpg,b.jpg" loads
                          // base + "files/a.jpg" into headIv.
                          List<String> list = Arrays.asList(logo.replace("", "").split(","));
                          String url = getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                          Glide.with(ShopDetailsActivity.this).load(url).into(headIv);
                      }
                      idCard=response.getStore().getIdcard();
                      if(!"".equals(idCard)&&idCard!=null){
                          List<String> list = Arrays.asList(idCard.replace("", "").split(","));
                          // Entry 0 goes to oneIv and entry 1 to twoIv; further entries are
                          // ignored, and a single entry leaves twoIv untouched.
                          for(int i=0;i<list.size();i++){
                              if(i==0){
                                  String url = getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                                  Glide.with(ShopDetailsActivity.this).load(url).into(oneIv);
                              }else if(i==1){
                                  String url = getString(R.string.http_url_required).toString() + "files/" + list.get(1);
                                  Glide.with(ShopDetailsActivity.this).load(url).into(twoIv);
                              }
                          }
                      }
                      businesslicence=response.getStore().getBusinesslicence();
                      if(!"".equals(businesslicence)&&businesslicence!=null){
                          // As with the logo, only the first listed file is shown in threeIv.
                          List<String> list = Arrays.asList(businesslicence.replace("", "").split(","));
                          String url = getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                          Glide.with(ShopDetailsActivity.this).load(url).into(threeIv);
                      }
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        changeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ShopDetailsActivity.this,ShopDetailsChangeActivity.class);
                // The extras "head", "me" and "bussines" carry the raw comma-separated file lists,
                // not the built URLs.
                intent.putExtra("head",logo);
                intent.putExtra("name",nameTv.getText().toString());
                intent.putExtra("tel",telTv.getText().toString());
                intent.putExtra("address",address);
                intent.putExtra("addressdetails",addressDetailsTv.getText().toString());
                intent.putExtra("type",typeTv.getText().toString());
                intent.putExtra("shop",shopTv.getText().toString());
                intent.putExtra("me",idCard);
                intent.putExtra("bussines",businesslicence);
                intent.putExtra("id",id);
                intent.putExtra("storename",shopnameTv.getText().toString());
                startActivity(intent);
                // This screen is closed after starting the edit screen, so Back from there does
                // not return to the details shown here.
                finish();
            }
        });

    }
}
