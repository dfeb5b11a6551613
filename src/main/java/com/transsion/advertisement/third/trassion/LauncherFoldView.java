/*
 * Shows a vertically paged list of native ads inside a launcher folder, with a refresh button that
 * spins while ads load. Attaching inflates the layout and wires a PageSnapHelper and a
 * PageLayoutManager to the RecyclerView. If the SDK is initialised and itelId is set, it then
 * loads ads: at once in debug builds, otherwise only after a silent-period check says the slot is
 * not hidden. A finished load calls showAd, which wraps each ad in an AdIconHolder and binds it
 * through FoldAdapter. Page changes and refresh clicks are reported to the optional
 * ProgressListener.
 */
package com.transsion.advertisement.third.trassion;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.transsion.advertisement.AdConfig;
import com.transsion.advertisement.R;
import com.transsion.advertisement.presenter.AdLoader.ProgressListener;
import com.transsion.advertisement.executor.MainExecutor;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.presenter.SilentPeriodChecker;
import com.transsion.advertisement.third.BaseAd;
import com.transsion.advertisement.third.trassion.widget.AdIconHolder;
import com.transsion.advertisement.third.trassion.widget.PageLayoutManager;
import com.transsion.advertisement.third.trassion.widget.PageSnapHelper;
import com.transsion.log.Logger;
import com.transsion.task.ErrorListener;
import com.transsion.task.SuccessListener;
import com.transsion.sspadsdk.ads.DefaultAdListener;
import com.transsion.sspadsdk.ads.NativeAdWrapper2;
import com.transsion.sspadsdk.nativead.NativeAdManager;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.mediation.ad.view.TAdNativeView;
import com.zero.mediation.ad.view.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class LauncherFoldView extends BaseAd implements View.OnClickListener,
    PageSnapHelper.PageChangeListener {

  /**
   * Cleared on every load and set after the first page change away from page 0 is reported, so
   * that report fires at most once per load.
   */
  private Boolean pageChangeReported = false;
  private PageSnapHelper foldPresenter;
  private int scenesId;
  private RecyclerView recyclerView;
  private ImageButton refreshButton;
  List<NativeAdWrapper2> adList = new ArrayList<>();
  private NativeAdManager sspAdManager;
  /**
   * Result of the last silent-period check; when it is true, preload does nothing.
   */
  private boolean adHidden;

  public LauncherFoldView(@NonNull Context context) {
    this(context, null);
  }

  public LauncherFoldView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LauncherFoldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public LauncherFoldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Itel);
    placementId = a.getString(R.styleable.Itel_placementID);
    itelId = a.getString(R.styleable.Itel_itelID);
    a.recycle();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Logger.info("onAttachedToWindow ");
    // Parsed before the itelId check, so placementId must be a numeric string whenever this view
    // is attached, or parseInt throws NumberFormatException.
    scenesId = Integer.parseInt(placementId);

    // Clears any children from an earlier attach before inflating again, so re-attaching rebuilds
    // the list, pager and button rather than stacking copies.
    removeAllViews();
    View view = LayoutInflater.from(getContext()).inflate(R.layout.transsion_launcher_folder_ad, this);
    recyclerView = view.findViewById(R.id.folder_ad_recycler_view);
    refreshButton = view.findViewById(R.id.fresh_ad);
    refreshButton.setOnClickListener(this);
    foldPresenter = new PageSnapHelper();
    foldPresenter.attachToRecyclerView(recyclerView);
    foldPresenter.setPageChangeListener(this);
    RecyclerView.LayoutManager layoutManager =
        new PageLayoutManager(OrientationHelper.VERTICAL, NUM_OF_PAGE);
    recyclerView.setLayoutManager(layoutManager);

    if (null == itelId || itelId.isEmpty()) {
      return;
    }

    if (AdConfig.initialized) {
      if (Logger.DEBUG) {
        loadAd();
      } else {
        // The result is delivered on the main thread, so loadAd may touch views. An error is only
        // logged, and nothing loads.
        SilentPeriodChecker.getInstance()
            .checkSilentPeriodAsync(itelId)
            .executeOn(MainExecutor.create()) // it will receive result data on main thread
            .addSuccessListener(new SuccessListener<Boolean>() {
              @Override
              public void onSuccess(Boolean isHidden) {
                adHidden = isHidden;
                if (!isHidden) {
                  loadAd();
                }
              }
            })
            .addErrorListener(new ErrorListener() {
              @Override
              public void onError(Throwable error) {
                AdLog.logError("obtaining adPosition isShow error.", error);
              }
            })
            .submit();
      }
    }
  }
  private ProgressListener adActionListener;
  public void setAdActionListener(ProgressListener adActionListener) {
    this.adActionListener = adActionListener;
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  /**
   * Loads without a listener, so the ads stay in the manager and are not shown. The manager is
   * created here if loadAd has not run yet. scenesId is 0 until onAttachedToWindow has run.
   */
  public void preload() {
    if (adHidden) {
      return;
    }
    pageChangeReported = false;
    if (null == sspAdManager) {
      sspAdManager = NativeAdManager.getInstance(getContext());
    }
    sspAdManager.loadAd(scenesId, null);
  }

  public void loadAd() {
    pageChangeReported = false;
    // Spins the refresh button with a total limit of 10000 ms; showAd or a load error stops it
    // sooner.
    startRotateAnimation(refreshButton, 0, 360, 10000L);
    sspAdManager = NativeAdManager.getInstance(getContext());
    sspAdManager.loadAd(scenesId, new DefaultAdListener() {
      @Override public void onAllianceLoad(int allianceId) {
        super.onAllianceLoad(allianceId);
        Logger.debug("onAllianceLoad .........");
        showAd();
      }

      @Override public void onAllianceError(TAdErrorCode errorCode, int allianceId) {
        Logger.debug("TAdErrorCode =" + errorCode.getErrorMessage());
        stopAnimation(refreshButton);
      }
    });
  }

  /**
   * Each item must be an AdIconHolder; onBindViewHolder casts to that type.
   */
  public class FoldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> items;

    public FoldAdapter(List<Object> items) {
      this.items = items;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Each holder gets a new full-width container. Binding clears that container, so a recycled
      // holder does not keep the previous ad's view.
      FrameLayout container = new FrameLayout(parent.getContext());
      container.setLayoutParams(new RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      return new RecyclerView.ViewHolder(container) {
      };
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      inflateNativeAdView((ViewGroup) holder.itemView, ((AdIconHolder) items.get(position)).getAd());
    }

    @Override public int getItemCount() {
      return items.size();
    }
  }

  public void showAd() {
    // Reads this placement's ads from the manager with a count argument of 9. A null result
    // returns early, leaving the old adapter and the spinning button as they were.
    adList = sspAdManager.getAds(Integer.valueOf(placementId),9);
    if (null == adList) {
      return;
    }
    int sizeList  = adList.size();

    Logger.debug("size = " + sizeList);
    List<Object> items = new ArrayList<>(sizeList);
    for (int i = 0; i < sizeList; i++) {
      NativeAdWrapper2 nativeAd = adList.get(i);
      items.add(new AdIconHolder(getContext(),nativeAd));
    }

    // Every show swaps in a new adapter and moves the pager back to the first item.
    LauncherFoldView.FoldAdapter adapter = new LauncherFoldView.FoldAdapter(items);
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    foldPresenter.scrollToPosition(0);
    stopAnimation(refreshButton);
  }

  public static final int NUM_OF_PAGE = 4;
  /**
   * Sends progress code 200001 only for the first move to a non-zero page after a load. Later
   * moves, and moves back to page 0, report nothing.
   */
  @Override public void onPageChange(int index) {
    Logger.debug("current index==" + index);
    if (!pageChangeReported && null != adActionListener && index != 0) {
      adActionListener.onProgress(200001);
      pageChangeReported = true;
    }
  }

  @Override public void onClick(View v) {
    if (v.equals(refreshButton)) {
      loadAd();
      // Each refresh click reloads first and then sends code 100001.
      if (null != adActionListener) adActionListener.onProgress(100001);
    }
  }

  // the animation is posted only once this view has been measured
  private Runnable pendingAnimation;
  /**
   * Set whenever a rotation starts. The repeat listener reads it to limit the spinning, and
   * stopAnimation does nothing while it is still 0.
   */
  long animationStartTime;

  private void startRotateAnimation(final View view, final int fromDegrees, final int toDegrees,
      final long duration) {
    postAnimation(new Runnable() {
      @Override public void run() {
        float x = view.getMeasuredWidth() / 2.0f;
        float y = view.getMeasuredHeight() / 2.0f;
        Logger.debug("centerx:" + x + "centery:" + y);
        final RotateAnimation rotateAnimation =
            new RotateAnimation(fromDegrees, toDegrees, x, y);
        // Each turn takes 400 ms and repeats without end, since -1 is Animation.INFINITE; the
        // duration argument caps the total instead. Example with duration 10000: the repeat near
        // 10000 ms is not greater than the cap, so the animation clears at the repeat near 10400
        // ms.
        rotateAnimation.setDuration(400);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setFillAfter(true);

        view.startAnimation(rotateAnimation);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation animation) {
            Logger.debug("rotateAnimation===start");
            animationStartTime = System.currentTimeMillis();
          }

          @Override public void onAnimationEnd(Animation animation) {
            Logger.debug("rotateAnimation===end");
          }

          @Override public void onAnimationRepeat(Animation animation) {
            Logger.debug("rotateAnimation===repeat");
            if (duration > 0 && view != null) {
              long curTime = System.currentTimeMillis();
              if ((curTime - animationStartTime) > duration) {
                stopAnimation(view);
              }
            }
          }
        });
      }
    });
  }

  private void postAnimation(Runnable runnable) {
    pendingAnimation = runnable;
    // The rotation pivots on the button's measured centre. Until this view has been measured, the
    // runnable is only stored in pendingAnimation and is not posted here. Once measured, it goes
    // onto the view's message queue.
    if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
      return;
    }

    if (null != pendingAnimation) {
      post(pendingAnimation);
    }
  }

  private void stopAnimation(View view) {
    // Only clears once some rotation has started; clearing also ends the infinite repeat.
    if (view != null && animationStartTime != 0) {
      view.clearAnimation();
    }
  }

  /**
   * Clears the container, makes it visible and adds an empty TAdNativeView before checking the ad
   * info. An ad without native info therefore leaves a blank native view in the slot.
   */
  public void inflateNativeAdView(final ViewGroup container, NativeAdWrapper2 info) {
    final TAdNativeView nativeAdView = new TAdNativeView(getContext());
    container.removeAllViews();
    container.setVisibility(View.VISIBLE);
    container.addView(nativeAdView);
    TAdNativeInfo nativeAdInfo = info.getNativeInfo();
    if (null == nativeAdInfo) {
      return;
    }
    // Maps the ad's icon, title, body, media and call-to-action onto the SDK view ids inside
    // launcher_floder_ad_layout.
    ViewBinder build = new ViewBinder.Builder(R.layout.launcher_floder_ad_layout).iconId(
        com.transsion.sspadsdk.R.id.native_icon_view)
        .titleId(com.transsion.sspadsdk.R.id.native_ad_title)
        .bodyId(com.transsion.sspadsdk.R.id.native_ad_body)
        .mediaId(com.transsion.sspadsdk.R.id.native_ad_media)
        .callToActionId(com.transsion.sspadsdk.R.id.native_ad_call_to_action)
        .build();
    nativeAdView.addNativeAdView(nativeAdInfo, build);
  }
}
