/*
 * Shows the current user's profile tab. When a user is logged in, it fetches that user's details
 * through UserAction.getUinfo and fills in the photo, name, counts, grade and sales. Otherwise it
 * shows a panel with a login button. The inflated root view is cached and returned again whenever
 * the view is recreated, and each onViewCreated binds the views and reloads the data. onResume
 * loads the profile once a user has appeared while the login panel is showing. Menu rows are
 * dispatched by view id in onClick. Logout calls the server, sets the "al" preference to false and
 * moves to LoginActivity.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.util.PreferencesUtils;

import java.text.DecimalFormat;
import com.cyvevio.seller.request.Urls;

public class Fragment3  extends  Fragment implements View.OnClickListener {


    /**
     * The inflated layout, kept for the life of the fragment instance so later onCreateView calls
     * return the same tree.
     */
    View rootView;
    private ImageButton topbarLeft;

    private ImageButton topbarRight;

    private TextView topbarText;

    ImageView myphoto_IV;
    TextView myname_TV;
    TextView promotionNumber_TV;
    TextView dishNumber_TV;
    TextView grade_TV;
    TextView sales_TV;
    View myQuery;

    /**
     * The login panel. While it is visible, data_wrapper is hidden, and the other way round.
     */
    private View nologin;
    private Button nologinButton;

    UserAction userAction;

    private View data_wrapper;
    View myInformation;
    View about;
    View feedback;
    View logout;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only on the first call. Later calls reuse the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_layout3, container, false);
        } else {
            // Reuse the cached view; detach it from any previous parent first
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, even when the view is reused, so the views are looked up
        // again and the profile is fetched again each time.
        init(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fetch happens only while the login panel is showing and a user now exists, for example
        // after logging in from another screen. In every other case onResume does nothing.
        if(nologin.getVisibility()==View.VISIBLE){
            if(QXApplication.getCurrentUser()!=null){
                data_wrapper.setVisibility(View.VISIBLE);
                nologin.setVisibility(View.GONE);
                String token = QXApplication.getCurrentUser().getToken();
                if(userAction==null){
                    userAction=new UserAction(getActivity());
                }
                userAction.getUinfo(token, new ResultListener<User>() {
                    @Override
                    public void onResult(int errorCode, User data, Object errorMessage, ProgressDialog progressDialog) {
                        if (errorCode == 0) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            setInfo(data);
                        }
                        else {
                            // A failed fetch here opens LoginActivity and finishes the host
                            // activity. The same failure in initData only shows the login panel.
                            Intent toLogin = new Intent(getActivity(), LoginActivity.class);
                            startActivity(toLogin);
                            getActivity().finish();
                        }
                    }
                });

            }
        }

    }

    private void initData() {

        // Switches to the data area before the request, so the panel is already hidden while user
        // info loads.
        if(QXApplication.getCurrentUser()!=null){
            data_wrapper.setVisibility(View.VISIBLE);
            nologin.setVisibility(View.GONE);
            String token = QXApplication.getCurrentUser().getToken();
            if(userAction==null){
                userAction=new UserAction(getActivity());
            }
            userAction.getUinfo(token, new ResultListener<User>() {
                @Override
                public void onResult(int errorCode, User data, Object errorMessage, ProgressDialog progressDialog) {
                    if (errorCode == 0) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        setInfo(data);
                    }
                    else {
                        // A failed info request is treated as not being logged in.
                        unlogin();
                    }
                }
            });

        }
        else{
            unlogin();
        }
    }

    private void unlogin() {
        // Each call sets a new click listener, replacing the one set before.
        nologin.setVisibility(View.VISIBLE);
        data_wrapper.setVisibility(View.GONE);
        nologinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tologin=new Intent(getActivity(), LoginActivity.class);
                tologin.putExtra("needResult",true);
                // onActivityResult reloads the profile for code 1565, whatever the result code.
                startActivityForResult(tologin, 1565);
            }
        });
    }


    private void init(View root) {


        topbarLeft= (ImageButton) root.findViewById(R.id.top_bar_left);
        topbarRight=(ImageButton) root.findViewById(R.id.top_bar_right);
        topbarText=(TextView) root.findViewById(R.id.top_bar_text);
        topbarText.setText(R.string.myInfo);
        topbarLeft.setVisibility(View.INVISIBLE);
        // The side buttons are INVISIBLE, so they keep their space and the title stays in place.
        topbarRight.setVisibility(View.INVISIBLE);

        data_wrapper = root.findViewById(R.id.data_wrapper);
        nologin = root.findViewById(R.id.nologin);
        nologinButton = (Button) root.findViewById(R.id.nologin_button);

        myInformation = root.findViewById(R.id.myInformation);
        myQuery = root.findViewById(R.id.myQuery);
        about = root.findViewById(R.id.aboutqianxun);
        feedback = root.findViewById(R.id.myfeedback);
        logout = root.findViewById(R.id.mylogout);
        myphoto_IV = (ImageView) root.findViewById(R.id.myphoto);
        myname_TV = (TextView) root.findViewById(R.id.myname);
        promotionNumber_TV = (TextView) root.findViewById(R.id.promotionNumber);
        dishNumber_TV = (TextView) root.findViewById(R.id.dishNumber);
        grade_TV = (TextView) root.findViewById(R.id.grade);
        sales_TV = (TextView) root.findViewById(R.id.sales);

        // The fragment itself handles these clicks, and onClick tells them apart by view id.
        myInformation.setOnClickListener(this);
        myQuery.setOnClickListener(this);
        about.setOnClickListener(this);
        feedback.setOnClickListener(this);
        logout.setOnClickListener(this);
        myQuery.setOnClickListener(this);


    }


    private void setInfo(User data) {
        if (data != null) {
            // The photo address is Urls.IMG_URL followed by the user's image path.
            // CircleTransformation draws it as a circle.
            Glide.with(getActivity()).load(Urls.IMG_URL + data.getImgAddr())
                    .transform(new CircleTransformation(getActivity()))
                    .into(myphoto_IV);
            // Copies the new image path into the cached current user, so other screens reading
            // getCurrentUser() see it.
            QXApplication.getCurrentUser().setImgAddr(data.getImgAddr());
            myname_TV.setText(data.getName());
            // The ""+ concatenation turns the numbers into text for setText.
            promotionNumber_TV.setText(""+data.getPromotionNumber());
            dishNumber_TV.setText(""+data.getDishNumber());
            // The ".##" pattern keeps up to two fraction digits and no required integer digit, so
            // 4.567 shows as "4.57" and 0.5 shows as ".5".
            DecimalFormat df = new DecimalFormat(".##");
            grade_TV.setText(""+df.format(data.getGrade()));
            sales_TV.setText(""+data.getSales());



        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myInformation:
                Intent tomyinfor = new Intent(getActivity(), UserInforActivity.class);
                // Code 788 makes onActivityResult reload the profile when this screen returns.
                startActivityForResult(tomyinfor, 788);
                break;
            case R.id.myQuery:
                Intent toQuery = new Intent(getActivity(), Statistics_.class);
                startActivity(toQuery);
                break;
            case R.id.aboutqianxun:
                Intent toAbout = new Intent(getActivity(), AboutQianxunActivity.class);
                startActivity(toAbout);
                break;
            case R.id.myfeedback:
                Intent toFeedback = new Intent(getActivity(), FeedbackActivity.class);
                // Code 3243 falls into the else branch of onActivityResult, which only prints the
                // code.
                startActivityForResult(toFeedback, 3243);
                break;
            case R.id.mylogout:
                logout();
                break;
            default:
                break;
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Both 1565 and 788 call initData whatever the result code is, so the panels and the data
       // reflect the current user again.
       if(requestCode==1565){
            initData();
        }
        else if (requestCode == 788) {
            initData();
        }
        else {
            System.out.println("Fragment3  onActivityResult "+requestCode);
        }
    }

    /**
     * Reachable only from the data area, which is shown only when getCurrentUser() is non-null.
     */
    private void logout() {
            if(userAction==null){
                userAction=new UserAction(getActivity());
            }
            // Reads the token from the current user, so a user must be logged in here.
            String token = QXApplication.getCurrentUser().getToken();
            userAction.logout(token, new ResultListener<String>() {
                @Override
                public void onResult(int errorCode, String data, Object errorMessage, ProgressDialog progressDialog) {
                    // A nonzero errorCode does nothing, and the user stays on this screen.
                    if (errorCode == 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Sets the stored "al" flag to false before leaving for the login screen.
                        PreferencesUtils.putBoolean(getActivity(),"al", false);
                        Intent toLogin = new Intent(getActivity(), LoginActivity.class);
                        startActivity(toLogin);
                        getActivity().finish();
                    }
                }
            });

    }

}
