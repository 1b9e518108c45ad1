package com.obroro.xiaoyi.controller.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.ObservableScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that binds the layout views and click listeners, then calls initUI. Build
 * intents with the intent() helpers.
 */
public final class MyCenterActivity_
    extends MyCenterActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ and super.onCreate so this activity's listener
        // registers on its own notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the base onCreate runs before any view
        // exists. The overrides below then trigger onViewChanged.
        setContentView(R.layout.activity_mycenter);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, which runs onViewChanged again: fields are
        // rebound and initUI is called again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyCenterActivity_ .IntentBuilder_ intent(Context context) {
        return new MyCenterActivity_ .IntentBuilder_(context);
    }

    public static MyCenterActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new MyCenterActivity_ .IntentBuilder_(fragment);
    }

    public static MyCenterActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MyCenterActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout yield null; the null checks below then skip their listeners.
        mSvCenter = ((ObservableScrollView) hasViews.internalFindViewById(R.id.sv_my_center));
        mLayoutTitle = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_my_title));
        mLayoutmy = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_my_bg));
        mLayItem = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_item));
        mLayTotal = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_total_route));
        mLaySave = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_save));
        mLayNickName = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_nickname));
        mBtnlogin = ((Button) hasViews.internalFindViewById(R.id.btn_login));
        mIvPhoto = ((CircleImageView) hasViews.internalFindViewById(R.id.iv_photo));
        mTvRide = ((TextView) hasViews.internalFindViewById(R.id.tv_ride));
        mTvSave = ((TextView) hasViews.internalFindViewById(R.id.tv_save));
        View view_layout_my_wallet = hasViews.internalFindViewById(R.id.layout_my_wallet);
        View view_layout_my_route = hasViews.internalFindViewById(R.id.layout_my_route);
        View view_layout_my_msg = hasViews.internalFindViewById(R.id.layout_my_msg);
        View view_layout_invitation = hasViews.internalFindViewById(R.id.layout_invitation);
        View view_layout_guide = hasViews.internalFindViewById(R.id.layout_guide);
        View view_iv_setting = hasViews.internalFindViewById(R.id.iv_setting);
        View view_btn_credit = hasViews.internalFindViewById(R.id.btn_credit);
        // Every listener forwards to Click(View), which dispatches on the view id.
        if (mBtnlogin!= null) {
            mBtnlogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        if (view_layout_my_wallet!= null) {
            view_layout_my_wallet.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        if (view_layout_my_route!= null) {
            view_layout_my_route.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        if (view_layout_my_msg!= null) {
            view_layout_my_msg.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        if (view_layout_invitation!= null) {
            view_layout_invitation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        if (view_layout_guide!= null) {
            view_layout_guide.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        if (view_iv_setting!= null) {
            view_iv_setting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        if (mIvPhoto!= null) {
            mIvPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        if (view_btn_credit!= null) {
            view_btn_credit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCenterActivity_ .this.Click(view);
                }

            }
            );
        }
        // Called last because initUI dereferences mSvCenter and mLayoutTitle, which must already
        // be assigned.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyCenterActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyCenterActivity_ .class);
        }

        /**
         * The context is the fragment's activity. The fragment is kept so a result can be routed
         * back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MyCenterActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyCenterActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the framework fragment, then the activity, so the
            // result returns to the caller. A plain Context cannot receive results: it starts
            // normally and requestCode is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
