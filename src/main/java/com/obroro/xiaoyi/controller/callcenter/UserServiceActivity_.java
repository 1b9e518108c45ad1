package com.obroro.xiaoyi.controller.callcenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.xiaoyi.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserServiceActivity_
  extends UserServiceActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and super.onCreate, so the registration in
    // init_ lands on this activity's own notifier. The previous notifier is then restored so other
    // objects are not affected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after super.onCreate returns. Through the overridden setContentView
    // this binds the view fields and runs initUI, so initUI never sees unbound fields.
    setContentView(R.layout.activity_userservice);
  }
  

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked. A view whose type does not match fails with a ClassCastException at
    // the caller's assignment, not here.
    return ((T) findViewById(id));
  }
  

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies, so views are bound whichever overload sets the layout.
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

  public static UserServiceActivity_ .IntentBuilder_ intent(Context context) {
    return new UserServiceActivity_ .IntentBuilder_(context);
  }

  public static UserServiceActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
    return new UserServiceActivity_ .IntentBuilder_(fragment);
  }

  public static UserServiceActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new UserServiceActivity_ .IntentBuilder_(supportFragment);
  }

  /**
   * This runs after every setContentView call. Each call rebinds the fields, sets new listeners
   * and calls initUI again.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    mTvStartTime = ((TextView) hasViews.internalFindViewById(R.id.tv_starttime));
    mTvEndTime = ((TextView) hasViews.internalFindViewById(R.id.tv_endtime));
    mTvBikeNo = ((TextView) hasViews.internalFindViewById(R.id.tv_bikeno));
    mLayoutLast = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_last_ride));
    View view_layout_refund = hasViews.internalFindViewById(R.id.layout_refund);
    View view_layout_recharge = hasViews.internalFindViewById(R.id.layout_recharge);
    View view_layout_attention = hasViews.internalFindViewById(R.id.layout_attention);
    View view_layout_riding = hasViews.internalFindViewById(R.id.layout_riding);
    View view_layout_account = hasViews.internalFindViewById(R.id.layout_account);
    View view_layout_appuse = hasViews.internalFindViewById(R.id.layout_appuse);
    View view_layout_others = hasViews.internalFindViewById(R.id.layout_others);
    View view_layout_phone = hasViews.internalFindViewById(R.id.layout_phone);
    View view_tv_need_help = hasViews.internalFindViewById(R.id.tv_need_help);
    View view_viewpager = hasViews.internalFindViewById(R.id.viewpager);
    View view_layout_about = hasViews.internalFindViewById(R.id.layout_about);
    // An id that is missing from the layout yields null, and that view is skipped without a
    // listener. The four view fields above stay null in the same case.
    if (view_layout_refund!= null) {
      view_layout_refund.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          // Every listener forwards to the same onClick, so that method must tell the views apart
          // by id. This includes the view pager.
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_layout_recharge!= null) {
      view_layout_recharge.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_layout_attention!= null) {
      view_layout_attention.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_layout_riding!= null) {
      view_layout_riding.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_layout_account!= null) {
      view_layout_account.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_layout_appuse!= null) {
      view_layout_appuse.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_layout_others!= null) {
      view_layout_others.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_layout_phone!= null) {
      view_layout_phone.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_tv_need_help!= null) {
      view_tv_need_help.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_viewpager!= null) {
      view_viewpager.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    if (view_layout_about!= null) {
      view_layout_about.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserServiceActivity_.this.onClick(view);
        }

      }
      );
    }
    // initUI is called last, so every field and listener is in place before it runs.
    initUI();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<UserServiceActivity_ .IntentBuilder_>
  {

    private android.app.Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, UserServiceActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      // getActivity() supplies the context. A fragment that is not attached gives a null context
      // here.
      super(fragment.getActivity(), UserServiceActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), UserServiceActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The target is chosen in this order: support fragment, then framework fragment, then
      // Activity, then a plain context. With a fragment, the result goes to that fragment's
      // onActivityResult.
      if (fragmentSupport_!= null) {
        // This path passes no lastOptions.
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            // A context that is not an Activity cannot receive a result, so requestCode is not
            // used here and the activity is simply started.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
