/*
 * Runs a single pulse as a vertical stack of card fragments that sits between two empty cards,
 * with the first card shown at the highest index. Each Next click moves the pager one index lower,
 * or to a branch target chosen from the selected answer. Every move goes through
 * performTransitionToItem; onPageSelected then arms removeItem, and the next idle state removes
 * the card just left and fakes a short drag. Answers are saved into the enrolment's question lists
 * and sent by respondToPulse when a reward card comes up. The touchDisabled flag, set and cleared
 * by moves, drags and timers, makes dispatchTouchEvent swallow touches during a move. A countdown,
 * event bus messages and push status changes can end the pulse with a timeout or closed dialog.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.PulseFragmentsAdapter;
import com.cyralia.onepulse.adapter.holder.PulseOpenTextHolder;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.AdjustScrollEvent;
import com.cyralia.onepulse.events.AllowScrollDownCard;
import com.cyralia.onepulse.events.ClosePulseEvent;
import com.cyralia.onepulse.events.ContentCompletelyVisibleEvent;
import com.cyralia.onepulse.events.OnFirstCardShowedEvent;
import com.cyralia.onepulse.events.OnLinkClickedEvent;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.events.PausePulseTimerEvent;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.fragment.BasePulseFragment;
import com.cyralia.onepulse.fragment.BasePulseNonLockedScrollFragment;
import com.cyralia.onepulse.fragment.BaseRewardFragment;
import com.cyralia.onepulse.fragment.DemographicPulseFragment;
import com.cyralia.onepulse.fragment.EmptyFragment;
import com.cyralia.onepulse.fragment.PulseCompletionFragment;
import com.cyralia.onepulse.fragment.PulseFragment;
import com.cyralia.onepulse.fragment.PulseIntroFragment;
import com.cyralia.onepulse.fragment.PulsePointsFragment;
import com.cyralia.onepulse.fragment.PulseWaitFragment;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.PulseRating;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.model.helper.PulseBranch;
import com.cyralia.onepulse.model.helper.PulseRespondJsonSerialiser;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.TimeMeasure;
import com.cyralia.onepulse.utils.Timer;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.OnOneOffClickListener;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;
import com.cyralia.onepulse.view.stackview.OrientedViewPager;
import com.cyralia.onepulse.view.stackview.ScalePageTransformer;
import com.cyralia.onepulse.view.stackview.StackViewPager;
import com.cyralia.onepulse.view.stackview.ValueInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PulseActivity extends BaseActivity implements PulsePointsFragment.RatingContainer, PulsePointsFragment.LevelUpContainer
{
	/**
	 * Log tags used by the card and drag code; they hold no state.
	 */
	public static final String DUMMY_CONTENT = "DUMMY_CONTENT";
	public static final String WRONG_ANIM = "WRONG_ANIM";
	public static final String FAKE_DRAG = "FAKE_DRAG";
	public static final String PREVENT_SCROLL = "PREVENT_SCROLL";

	public static final String SHOW_INTRO = "show_intro";
	/**
	 * Intent extra read in onCreate and written by PulseIntentBuilder; when true, the
	 * pre-qualifying questions replace the main ones and a demographics card is added.
	 */
	public static final String SHOW_PREQUALIFYING = "show_prequalifying";

	/**
	 * Views filled in by the generated view binder; pulseMarginTop below is read from resources in
	 * pixels.
	 */
	@Bind(R.id.pulse_stack_view) public StackViewPager mViewPager;
	@Bind(R.id.pulse_next) TextView nextView;
	@Bind(R.id.pulse_start) View pulse_start;
    @Bind(R.id.pulse_title) TextView titleView;
	@Bind(R.id.pulse_leave) View leaveView;
	@Bind(R.id.pulse_bottom_layout) View bottomLayout;
	@Bind(R.id.pulse_error_card) View errorCard;
	@Bind(R.id.pulse_next_layout) View nextLayout;
	@Bind(R.id.pulse_see_result_arrow) View resultsArrow;
	@Bind(R.id.pulse_leave_text) TextView leaveText;
	@Bind(R.id.leave_arrow) View leave_arrow;


	@BindDimen(R.dimen.pulse_title_margin_top)
	int pulseMarginTop;

	private PulseFragmentsAdapter mPageAdapter;

	/**
	 * Enrolment from the launching intent; an enrolment push replaces it, and its question lists
	 * are edited in place before respondToPulse serialises it.
	 */
	private PulseEnrol pulseEnrol;
	/**
	 * True only for main questions; the first successful send logs completion analytics, and
	 * sendAnalytics clears this flag so the logging happens once.
	 */
	private boolean waitForPulseAnswer;
	/**
	 * Set after the first successful send; later calls to respondToPulse only move on without
	 * sending again.
	 */
	private boolean isPulseAnswerSent;
	private boolean showPrequalifying;
	/**
	 * Level-up reward card that is kept out of the stack and handed to the points card through
	 * getLevelUpCard.
	 */
	private RewardCard levelUpCard;
    /**
     * Set by onErrorReceived; while it is set, the next Next click resends the answers instead of
     * advancing.
     */
    private boolean isFailedToRespond;
	private ValueInterpolator titleAlphaInterpolator;
	private boolean isFirstCardShown;
	/**
	 * Fragment of the page last selected in the pager; it stays null until the first selection.
	 */
	private Fragment currentCardFragment;
	private PulseBranch  pulseBranch;
	private PulseRating rating;
	/**
	 * Last offset seen while transformer updates are held. 1000 is a sentinel above any real
	 * offset, so the growing-offset test in onPageScrolled fails until a fresh offset is stored.
	 */
	private float positionOffsetOld;

	/**
	 * True while the card returns to its default state after scrolling down was allowed;
	 * onPageScrollStateChanged ignores states until SETTLING clears it.
	 */
	private boolean restoringCardDefState;
	/**
	 * Stack indices found once in onCreate: the first question card shown, and the card just under
	 * the run of questions, which is where a finished branch jumps.
	 */
	private int idxFirstNonPulseFragment;
	private int idxFirstPulseFragment;
	/**
	 * Set only when this screen enrolled on the main pulse itself, so that onDestroy unsubscribes
	 * only in that case.
	 */
	private boolean shouldUnSubscribe = false;
	private boolean isKeyboardShown;
	private int maxTitleOffsetY;
	/**
	 * Elapsed-realtime mark of when the current card appeared; Next turns the gap into whole
	 * seconds to respond.
	 */
	private long spentQuestionTime;
	/**
	 * Countdown for the whole pulse; it pauses and resumes with the activity and is cancelled once
	 * the answers go out.
	 */
	private Timer mTimer;
	private java.util.Timer dragTimer;
	/**
	 * Index of the first card shown, set in onCreate to the last but one entry, just under the
	 * closing empty card.
	 */
	private int startingPositionViewPager;

	/**
	 * Shape of the card stack, passed to ScalePageTransformer in onCreate.
	 */
	public static final float OVERLAP_FACTOR = 0.8f;
	public static final float CURRENT_PAGE_SCALE = 0.9f;
	public static final float TOP_STACKED_SCALE = 0.78f;
	public static final int NUMBER_OF_STACKED = 2;
	public static final String BOUNCE = "bounce";

	/**
	 * Public flags read by the fake-drag helpers; nothing shown sets firstItem back, so
	 * doFakeDragFirst runs at most once per activity.
	 */
	public boolean canFakeDrag = true;
	public boolean firstItem = true;
	/**
	 * While true, dispatchTouchEvent consumes every touch without passing it on; card moves, drags
	 * and open-text delays set and clear it.
	 */
	boolean touchDisabled = false;
	private ScalePageTransformer scalePageTransformer;

	/**
	 * Walks down from the given index and returns the first index whose card is not a question,
	 * stopping above index 0. If every card down to index 1 is a question, the start index comes
	 * back. Example: for [Empty, Reward, Q, Q, Intro, Empty], starting from 3 gives 1.
	 */
	private int findIdxFirstNonPulseFragmentAfterPulses(int firstPulseFragment) {
		int idx = firstPulseFragment;
		// loop thru pulseFragment and find 1st !PulseFragment
		for (int i = idx; i > 0; i--) {
			Fragment f = mPageAdapter.getItem(i);
			if (!(f instanceof PulseFragment)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Walks down from the starting card to the first question card, which is the starting card
	 * itself when there is no intro. For the same list, starting from 4 gives 3, and with no
	 * question above index 0 the start index is returned.
	 */
	private int findIdxFirstPulseFragment() {
		int idx = startingPositionViewPager;
		// loop thru pulseFragment and find 1st PulseFragment
		for (int i = idx; i > 0; i--) {
			Fragment f = mPageAdapter.getItem(i);
			if (f instanceof PulseFragment) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * True only for the first question shown, which is where a branched pulse picks its branch.
	 */
	private boolean isCurrentItemFirstPulseFragment(int currentItem)
	{
		return (currentItem == idxFirstPulseFragment);
	}

	/**
	 * Searches from currentItem down to index 1 for the question whose sequence is the branch's
	 * next sequence and whose branch is the selected one. It returns -1 when none matches, and
	 * getNextItemPos then reports that to Crashlytics.
	 */
	private int getIdxNextItemForBranch(int currentItem, PulseQuestion currentPulseQuestion) {
		int idx = -1;
		int nextSequence = pulseBranch.getNextSequenceForBranch(currentPulseQuestion);
		for (int i = currentItem; i > 0; i--) {
			Fragment f = mPageAdapter.getItem(i);
			if (f instanceof PulseFragment) {
				PulseQuestion nextPulseQuestion = f.getArguments().getParcelable("QUESTION");
				if (nextPulseQuestion.getSequence() == nextSequence) {
					if (nextPulseQuestion.getBranch() == pulseBranch.getSelectedBranch()) {
						idx = i;
						break;
					}
				}
			}
		}
		return idx;
	}

	/**
	 * Stored for the see-results click, which submits the rating first when its value is above
	 * zero.
	 */
	@Override
	public void setRating(PulseRating rating) {
		this.rating = rating;
	}

	/**
	 * Non-null only when onCreate found a level-up reward card.
	 */
	@Override
	public boolean hasLevelUp() {
		return levelUpCard != null;
	}

	@Override
	public RewardCard getLevelUpCard() {
		return levelUpCard;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCurrentScreenEvent("PULSE_CRASH");
		TAG = "PulseActivity";
        setContentView(R.layout.activity_pulse);
		ButterKnife.bind(this);

		// Blur starts off; the queued path turns it off again and then chooses its own stack
		// spacing.
		scalePageTransformer = new ScalePageTransformer(this, NUMBER_OF_STACKED, CURRENT_PAGE_SCALE, TOP_STACKED_SCALE, OVERLAP_FACTOR);
		scalePageTransformer.setEnableBlur(false);

		// One empty card opens the list and another closes it, so every real card sits between
		// them.
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(EmptyFragment.newInstance());

		// The enter transition is held here and restarted by the handler 700 ms later, whatever
		// state the pager is in by then.
		supportPostponeEnterTransition();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                supportStartPostponedEnterTransition();
            }
        }, 700);

		// Counts cards for stack spacing; it includes reward cards that never become fragments, so
		// it can be larger than the real stack.
		int stackedItemNum = 0;

        // Without the enrol extra, no cards, timer or branch are set up, and the list holds only
        // the two empty cards.
        if (getIntent() != null && getIntent().hasExtra("pulse_enrol")) {
			nextLayout.setVisibility(View.VISIBLE);
			pulseEnrol = getIntent().getParcelableExtra("pulse_enrol");

			pulseBranch = new PulseBranch(pulseEnrol);

            Bundle params = new Bundle();
            params.putString("tracking_id", PreferencesHelper.getTrackingId());
            params.putString("display_name", getCurrentUser().getDisplayName(this));
            params.putString("pulse_title", pulseEnrol.getPulseTitle());
            AppEventsLogger.newLogger(this).logEvent("PULSE_OPENED", params);

            showPrequalifying = getIntent().getBooleanExtra(SHOW_PREQUALIFYING, false);

			List<PulseQuestion> pulseQuestions;
			// Pre-qualifying runs log no completion analytics, so they never wait for a pulse
			// answer.
			if(showPrequalifying)
			{
				pulseQuestions = pulseEnrol.getPreQualifyingQuestions();
				waitForPulseAnswer = false;
			} else
			{
				pulseQuestions = pulseEnrol.getQuestions();
				waitForPulseAnswer = true;
			}

			List<RewardCard> rewardCards = pulseEnrol.getRewardCards();

			// Ticks every second and finishes after the enrolment's timeout; onFinish hops to the
			// UI thread, then stops any open-text timer and shows the timeout dialog.
			mTimer = new Timer(
				TimeUnit.SECONDS.toMillis(1),
				TimeUnit.SECONDS.toMillis(pulseEnrol.getTimeoutSeconds()))
			{
				@Override
				protected void onTick() {
				}

				@Override
				protected void onFinish() {
					runOnUiThread(new Runnable()
                    {
						@Override
						public void run()
                        {
							stopOpenTextTimerIfRunning();
                            showErrorDialog(R.string.pulse_timeout, true);
						}
					});
				}
			};

			boolean isPulseHasIntro;
			// There is an intro only when the feed item says so; with no feed item there is no
			// intro.
			if (pulseEnrol.getPulseFeedItem() != null) {
				isPulseHasIntro = pulseEnrol.getPulseFeedItem().isIntroduced();
			} else {
				isPulseHasIntro = false;
			}

            // A queued enrolment shows a wait card above a completion card, with Start disabled
            // until an enrolment push enables it. Start then relaunches this screen for the
            // questions.
            if (pulseEnrol.getQueueStatus().equals(PulseEnrol.QUEUE_STATUS_QUEUED)) {
				fragments.add(PulseCompletionFragment.newInstance(0));

				fragments.add(PulseWaitFragment.newInstance(pulseEnrol));

				if (getApplication() instanceof OnePulseApp) {
                    ((OnePulseApp) getApplication()).enrolPulse(pulseEnrol);
                }

				enableBottomButtons();
				disableStartButton();
				scalePageTransformer.setEnableBlur(false);
				scalePageTransformer.setAboveStackSpace(getResources().getDimensionPixelSize(R.dimen.pulse_stackview_top_item_padding_wait));
				nextLayout.setOnClickListener(startClickListener);
            } else {
                // An enrolment made here is marked to be undone in onDestroy; pre-qualifying runs
                // neither enrol nor unsubscribe.
                if (getApplication() instanceof OnePulseApp && !showPrequalifying) {
                    ((OnePulseApp) getApplication()).enrolPulse(pulseEnrol);
					shouldUnSubscribe = true;
                }

            // Collect cards and questions
                int questionsCount = pulseQuestions.size();
				stackedItemNum = questionsCount;

                // Reward cards are not shown for prequalifying questions
                if (!showPrequalifying && rewardCards != null && !rewardCards.isEmpty()) {
                    stackedItemNum += rewardCards.size();
                    for (RewardCard card : rewardCards) {
                        // Thanks cards without a message and level-up cards get no fragment; if
                        // several level-up cards exist, only the last one found is kept.
                        boolean isThanksCard = card.isThankCard() && !card.hasMessage();
                        boolean isLevelUpCard = card.isLevelUpCard();

                        if (!isThanksCard && !isLevelUpCard) {
                            fragments.add(BaseRewardFragment.newInstance(card));
                        } else if (isLevelUpCard) {
                            levelUpCard = card;
                        }
                    }
                }

                // With reward cards skipped, the demographics card lands at index 1, below every
                // pre-qualifying question; Next checks for that with currentItem - 2 == 0.
                if (showPrequalifying) {
                    // Add demograpics card
					fragments.add(DemographicPulseFragment.newInstance(questionsCount, pulseEnrol.getPulseFeedItem()));

					stackedItemNum += 2;
                }

                // Questions go in above the rewards, and the highest index is shown first, so list
                // order decides the order in which they are shown.
                for (int i = 0; i < questionsCount; i++) {
					// Pre-qualifying lists are read backwards, so question 0 lands at the highest
					// index and is shown first. With 3 questions, passes i = 0, 1, 2 add questions
					// 2, 1, 0.
					int questionPos = i;
                    if(showPrequalifying) {
                        // We add extra card so order fragments according to that
						questionPos = questionsCount - 1 - i;
                    }

                    fragments.add(PulseFragment.newInstance(i, pulseQuestions.get(questionPos)));
                    // On the last pass, the question at the list's last index decides whether the
                    // bottom bar starts pushed down by one button height, unless an intro card
                    // decides that instead.
                    if (i == questionsCount - 1) {
                        PulseQuestion currentQuestion = pulseQuestions.get(i);
                        if (showPrequalifying || !isPulseHasIntro) {
                            if (!currentQuestion.showNext()) {
								bottomLayout.setTranslationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
                            } else {
								bottomLayout.setTranslationY(0);
                            }
                        }

                        // The countdown starts here only for main questions whose sequence is
                        // above 0.
                        if (!showPrequalifying && currentQuestion.getSequence() > 0 && mTimer != null) {
							mTimer.start();
                        }
                    }
                }

                // The intro card goes on top, so it is shown first; for video or page links the
                // bottom bar starts hidden.
                if (isPulseHasIntro && !showPrequalifying) {

                    if (pulseEnrol.getPulseFeedItem() != null) {
                        if (pulseEnrol.getPulseFeedItem().getLinkType().equals("video") || pulseEnrol.getPulseFeedItem().getLinkType().equals("page")) {
							bottomLayout.setTranslationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
                        }
                    }

                    fragments.add(PulseIntroFragment.newInstance(pulseEnrol));
					stackedItemNum++;
                }
				nextLayout.setOnClickListener(onNextClickListener);
				// Starts the response clock for the first card.
				spentQuestionTime = SystemClock.elapsedRealtime();
            }
			titleView.setText(pulseEnrol.getPulseTitle());
		} //END pulseEnrol
		
		fragments.add(EmptyFragment.newInstance());

        // With no extras the list is two empty cards and this is index 0; otherwise it is the
        // topmost real card.
        startingPositionViewPager = fragments.size() - 2;

		// The first card shown must be a BasePulseFragment; its dummy content is switched off at
		// once.
		BasePulseFragment bpf = (BasePulseFragment) fragments.get(startingPositionViewPager);
		Log.d(DUMMY_CONTENT, "f.showDummyContent(false) " + bpf.toString());
		bpf.showDummyContent(false, false);

        // Setup adapter
        mPageAdapter = new PulseFragmentsAdapter(getFragmentManager(), fragments);
		mViewPager.setAdapter(mPageAdapter);

		// Vertical paging with three off-screen pages keeps the cards stacked behind the current
		// one alive.
		mViewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(onPageChangeListener);

		scalePageTransformer.setAboveStackSpace(getPaddingForStack(stackedItemNum));

		mViewPager.setPageTransformer(false, scalePageTransformer);
		// The position lock stays on until performTransitionToItem releases it for a move.
		mViewPager.setLockCurrentPosition(true);
		mViewPager.setCurrentItem(startingPositionViewPager, false);

        initTransformerPositions();

		// Removals only happen above the current card, so these lower indices stay valid as the
		// stack shrinks.
		idxFirstPulseFragment = findIdxFirstPulseFragment();
		idxFirstNonPulseFragment = findIdxFirstNonPulseFragmentAfterPulses(idxFirstPulseFragment);

		// When the keyboard closes on an open-text card, a Boolean is posted on the event bus and
		// reaches onShowNextEvent. A typed answer shows and enables Next and moves focus to the
		// header; an empty answer hides Next.
		KeyboardHelper.addKeyboardShowListener(findViewById(R.id.root_view), new KeyboardHelper.OnKeyboardShowListener() {
			@Override
			public void onKeyboardShow(boolean shown) {
				isKeyboardShown = shown;
				if (!shown) {
					if (currentCardFragment != null && currentCardFragment instanceof PulseFragment &&
							currentCardFragment.getArguments().containsKey("QUESTION"))
					{
						PulseQuestion pulseQuestion = currentCardFragment.getArguments().getParcelable("QUESTION");
						if (pulseQuestion != null && pulseQuestion.isOpenTextFormat()) {
							if (!TextUtils.isEmpty(pulseQuestion.getOpenTextTextValue())) {
								EventBus.getDefault().post(true);
								((PulseFragment)currentCardFragment).getHeaderHolder().itemView.requestFocus();
							} else {
								EventBus.getDefault().post(false);
							}
						}
					}
				}
			}
		});
    }

	/**
	 * Chooses stack spacing from the card count: 0 or 1 uses the intro padding, 2 the wait
	 * padding, and 3 or more the default. For example, one question with no rewards or intro gives
	 * 1.
	 */
	public int getPaddingForStack(int stackedItemNum) {
		if (stackedItemNum <= 1)
			return 	getResources().getDimensionPixelSize(R.dimen.pulse_stackview_top_item_padding_intro);
		else if (stackedItemNum == 2)
			return getResources().getDimensionPixelSize(R.dimen.pulse_stackview_top_item_padding_wait);
		else
			return getResources().getDimensionPixelSize(R.dimen.pulse_stackview_top_item_padding);
	}

	/**
	 * Labels the button Start and shows it together with Leave; only the queued path uses this.
	 */
	private void enableBottomButtons() {
		nextView.setText(R.string.start);
		nextLayout.setVisibility(View.VISIBLE);
		leaveView.setVisibility(View.VISIBLE);
	}

	/**
	 * At most one fake drag per selected page. canFakeDrag is reset in onPageSelected.
	 */
	public void doFakeDrag() {
		// Exceptions from the drag are logged and dropped, and canFakeDrag stays cleared until the
		// next page is selected.
		try {
			if (canFakeDrag && !mViewPager.isFakeDragging() ) {
				canFakeDrag = false;
				fakeDrag();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			Utils.logd(FAKE_DRAG, "doFakeDrag() exception "+e.getMessage());
		}

	}

	/**
	 * Smooth-scrolls the pager to y = -2 once; any exception is logged and dropped.
	 */
	public void doFakeDragFirst() {
		try {
			if (firstItem && !mViewPager.isFakeDragging() ) {
				firstItem = false;
				mViewPager.smoothScrollTo(0,-2);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			Utils.logd(FAKE_DRAG, "doFakeDragFirst() exception "+e.getMessage());
		}

	}

	/**
	 * Drags the pager over the card's distance from just under the status bar, in nine equal
	 * steps, one every 25 ms. Example: a card top at 600 px with a 60 px status bar gives 540 px
	 * and steps of 60 px. That allows at most nine moves, and the tenth tick sees 9 × 60 ≥ 540 and
	 * ends.
	 */
	private void fakeDrag() {
		Rect temp = new Rect();

		View curView = currentCardFragment.getView();
		curView.getGlobalVisibleRect(temp);

		int height = temp.top ;
		Log.d(BOUNCE, "statusbar " + getStatusBarHeight() + " havBar " + getNavBarHeight() + ", height " + height);
		height -= getStatusBarHeight();
		final int final_height = height ;
		// The height is divided as a float, so steps can be fractional pixels.
		final float step = final_height / 9.0f;
		final int halfNavHeight = getNavBarHeight() / 2;
		Log.d(BOUNCE, "height " + height + ", step " + step + ", step_count " + 9.0f);
		mViewPager.beginFakeDrag();

		// The TimerTask runs on a background thread, so each tick works on the UI thread. end()
		// cancels the timer, and so its thread, through t; onDestroy cancels the last one.
		dragTimer = new java.util.Timer();
		dragTimer.scheduleAtFixedRate(new TimerTask() {
			// Kept so that end() cancels this task's own timer even after dragTimer points at a
			// newer one.
			java.util.Timer t = dragTimer;
			// oldTop starts at 0, so the first tick stops early only when the card top is already
			// at 0.
			int oldTop = 0;
			int i = 0;
			Rect temp = new Rect();
			@Override
			public void run() {
				PulseActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Drags only move while touch input is blocked; once touch is enabled
						// again, the drag ends.
						if(!touchDisabled) {
							Log.d(BOUNCE, "!touchDisabled end");
							end();
							return;
						}
						if ( currentCardFragment.getView() != null ) {
							currentCardFragment.getView().getGlobalVisibleRect(temp);
							// A card that has not moved since the last tick has reached its limit,
							// so the drag ends.
							if ( oldTop == temp.top ) {
								Log.d(BOUNCE, "oldTop == temp.top");
								end();
							} else {
								if ( (step * i) >= final_height ) {
									Log.d(BOUNCE, "endFakeDrag, cur step " + step * i + ", i " + i + " temp.top " + temp.top);
									end();
								} else {
									i++;
									Log.d(BOUNCE, "onTick, i " + i  + ", temp.top " + temp.top);
									if (mViewPager.isFakeDragging()) {
										mViewPager.fakeDragBy(-step);
									}
								}
							}

							// The drag also ends once the card top comes within half the
							// navigation bar plus one step. end() can run twice in one tick; the
							// second cancel does nothing, and the isFakeDragging check skips a
							// second release.
							if ( temp.top <= halfNavHeight + step ) {
								Log.d(BOUNCE, "temp.top <= (halfNavHeight + step), endFakeDrag, cur step " + step * i + ", i " + i + ", temp.top " + temp.top);
								end();
							}
							oldTop = temp.top;

						}
					}
				});
			}
			// Releases with a one-pixel nudge. An open-text question leaves touch blocked
			// afterwards, while every other card frees it.
			private void end() {
				t.cancel();
				if (mViewPager.isFakeDragging()) {
					mViewPager.fakeDragBy(-1);
					mViewPager.endFakeDrag();
				}
				if ( currentCardFragment instanceof PulseFragment ) {
					PulseQuestion currentPulseQuestion = ((PulseFragment)currentCardFragment).getQuestion();
					if ( currentPulseQuestion.isOpenTextFormat() ) {
						touchDisabled = true;
					} else {
						touchDisabled = false;
					}
				} else {
					touchDisabled = false;
				}
			}
		}, 0, 25);
	}

	/**
	 * Arrives on a background thread, so status handling hops to the UI thread. ENROLED enables
	 * Start and adopts the event's enrolment. UNSUBSCRIBE hides Next and then either advances a
	 * queued screen through the Next listener or ends the pulse with the closed dialog.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(PusherStatusChangeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getStatus()) {
					case PulseEnrol.QUEUE_STATUS_ENROLED:
						enableStartButton();
						pulseEnrol = event.getPulseEnrol();
						break;
                    case PulseEnrol.QUEUE_STATUS_UNSUBSCRIBE:
						nextLayout.setVisibility(View.GONE);
                        if (pulseEnrol.getQueueStatus().equals(PulseEnrol.QUEUE_STATUS_QUEUED)) {
							// Passes a null view; onOneClick only logs and never reads it.
							onNextClickListener.onClick(null);
                        } else {
                            if (mTimer != null) {
								mTimer.cancel();
                            }
							stopOpenTextTimerIfRunning();
                            showErrorDialog(R.string.pulse_is_now_closed, true);
                        }
                        break;
                }
            }
        });
    }

	private void enableStartButton() {
		nextLayout.setEnabled(true);
		nextView.setTextColor(ContextCompat.getColor(this, R.color.white));
	}

	/**
	 * A disabled layout with half-transparent text blocks Start until an enrolment push calls
	 * enableStartButton.
	 */
	private void disableStartButton() {
		nextLayout.setEnabled(false);
		nextView.setTextColor(ContextCompat.getColor(this, R.color.white_128));
	}

	/**
	 * Leave behaves like Back.
	 */
	@OnClick(R.id.pulse_leave)
    public void leaveClick() {
        onBackPressed();
    }

	private OnOneOffClickListener finishClickListener = new OnOneOffClickListener() {
		@Override
		public void onOneClick(View v) {
			customFinish();
		}
	};

	/**
	 * Relaunches this screen for the main questions under the feed item's title, then finishes
	 * this one. The queued wait card and the demographics Start button both use it.
	 */
	private OnOneOffClickListener startClickListener = new OnOneOffClickListener() {
		@Override
		public void onOneClick(View v) {
			touchDisabled = true;
			sendCardStats(currentCardFragment, "PULSE_CARD_EXIT");
			pulseEnrol.setPulseTitle(pulseEnrol.getPulseFeedItem().getTitle());
			Intent intent = new PulseIntentBuilder()
					.setEnrol(pulseEnrol)
					.setShowPrequalifying(false)
					.build(PulseActivity.this);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Chooses between the results screen and finishing: results need a shareable pulse with at
	 * least one question that is not open text. A rating above zero is submitted first and only
	 * its success moves on; failures go to the default error listener.
	 */
	private OnOneOffClickListener seeResultsClickListener = new OnOneOffClickListener() {
		@Override
		public void onOneClick(View v) {
			touchDisabled = true;
			sendCardStats(currentCardFragment, "PULSE_CARD_EXIT");
			boolean isOpenTextQs = false;
			int openTextQsCount = 0;
			if (pulseEnrol.getQuestions() != null) {
				List<PulseQuestion> questions = pulseEnrol.getQuestions();
				for (PulseQuestion pq : questions) {
					if (pq.isOpenTextFormat()) {
						openTextQsCount++;
					}
				}
				// With an empty list both counts are 0, so results are skipped.
				if (openTextQsCount == questions.size()) {
					isOpenTextQs = true;
				}
			}
			final boolean isShowResults = pulseEnrol.getPulseFeedItem().isResultShareable() && !isOpenTextQs;
			if (rating != null && rating.getValue() > 0) {
				showProgressDialog();
				OnePulseApi.submitPulseRating(TAG, rating, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						logd("Submit rating response: " + response);
						if (isShowResults) {
							requestPulseResults();
						} else {
							customFinish();
						}
					}
				}, getDefaultErrorListener());
			} else {
				if (isShowResults) {
					showProgressDialog();
					requestPulseResults();
				} else {
					customFinish();
				}
			}
		}
	};

	/**
	 * Only question cards have a comment field; other cards are left as they are.
	 */
	private void setEnabledCommentField(boolean isEnabled) {
		if (currentCardFragment instanceof PulseFragment) {
			((PulseFragment) currentCardFragment).enableCommentField(isEnabled);
		}
	}

	/**
	 * Handles the pager's scroll offsets, selection and scroll states as one listener.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Utils.logd(FAKE_DRAG,"onPageScrolled. positionOffset "+positionOffset+", positionOffsetPixels "+positionOffsetPixels+", positionOffsetOld "+positionOffsetOld+", isPreventStopUpdate "+scalePageTransformer.isPreventStopUpdate());
            // The interpolator and maxTitleOffsetY are fixed on the first scroll, from the title's
            // measured height. Example: a height of 120 and a margin of 40 give a resting offset
            // of -40.
            int height = titleView.getMeasuredHeight();
            if (titleAlphaInterpolator == null) {
                titleAlphaInterpolator = new ValueInterpolator(0, height, 1.0f, 0f);
				maxTitleOffsetY = (-height + pulseMarginTop) / 2;
            }

			// Near the end of a move, or at rest, the title animates back into full view.
			if ( positionOffset >= 0.9d && titleView.getAlpha() != 1 ) {
				titleView.animate().translationY(0).alpha(1f);
			}

			if (positionOffset == 0 && titleView.getAlpha() != 1) {
				titleView.animate().translationY(0).alpha(1f);
			}

			// While the transformer holds updates, question cards whose list cannot scroll, and
			// non-locked cards, ignore scrolling. Otherwise the first scroll that grows the offset
			// at full scale stops updates, releases the scroll lock while keeping the pager from
			// scrolling, and stores the 1000 sentinel.
			if (scalePageTransformer.isPreventStopUpdate()) {
				if (currentCardFragment instanceof PulseFragment && !((PulseFragment)currentCardFragment).isListCouldScroll()
						|| currentCardFragment instanceof BasePulseNonLockedScrollFragment) {
					return;
				}
				if (positionOffsetOld < positionOffset && scalePageTransformer.getCurrentScale() == 1f) {
					restoringCardDefState = false;
					scalePageTransformer.stopUpdateWithHold(false);
					scalePageTransformer.setStopUpdate(true);

					mViewPager.setLockScroll(false);
					mViewPager.setScrollable(false);

					positionOffsetOld = 1000;
					return;
				} else {
					positionOffsetOld = positionOffset;
				}
			}

            // Outside settling, offsets strictly between the margin and the title height lift the
            // title by half the distance past the margin. For example, 80 px with a 40 px margin
            // gives -20, with alpha mapped from 80 px.
            if (mViewPager.getScrollState() != ViewPager.SCROLL_STATE_SETTLING && positionOffsetPixels < height && positionOffsetPixels > (pulseMarginTop)) {
				titleView.setTranslationY((-positionOffsetPixels + pulseMarginTop + 0) / 2);
				titleView.setAlpha(titleAlphaInterpolator.map(positionOffsetPixels));
            }
        }

        // Each selection allows one fake drag, frees touch, arms removeItem for the next idle
        // state, records the new current card and hides its dummy content 3 s later.
        @Override
        public void onPageSelected(int position) {
            TimeMeasure.end("startActivity");
            TimeMeasure.end("all");
            canFakeDrag = true;
            Utils.logd(FAKE_DRAG,"onPageSelected, pos "+position);
			touchDisabled = false;
			Utils.logd(FAKE_DRAG,"onPageSelected setting disableRotateBehaviorDelayed to true");
			disableRotateBehaviorDelayed = true;
			currentCardFragment = mPageAdapter.getItem(mViewPager.getCurrentItem());
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					removeDummy();
				}
			}, 3000);

        }

		@Override
        public void onPageScrollStateChanged(int state) {
			// Every page whose card view implements the listener is told each state.
			boolean isIdleState = (state == ViewPager.SCROLL_STATE_IDLE);

			for (int i = 0; i < mViewPager.getChildCount(); i++) {
				View view = mViewPager.getChildAt(i).findViewById(R.id.pulse_card_view);
				if (view instanceof StackViewPager.OnScrollStateChangeListener) {
					((StackViewPager.OnScrollStateChangeListener) view).onScrollStateChanged(state);
				}
			}

			// While restoring, states are swallowed until SETTLING ends the restore and releases
			// the scroll lock; the comment field and the cases below are skipped meanwhile.
			if (restoringCardDefState) {
				if (ViewPager.SCROLL_STATE_SETTLING == state) {
					restoringCardDefState = false;
					mViewPager.setLockScroll(false);
				}
				return;
			}
			// Comment field is enabled only while the pager is idle
			setEnabledCommentField(isIdleState);
			switch (state) {
				// Idle frees touch, ends any settle lock and lets the pager scroll unless idle
				// scrolling is locked. It then removes the card just left.
				case ViewPager.SCROLL_STATE_IDLE:
					Utils.logd(FAKE_DRAG,"onPageScrollStateChanged SCROLL_STATE_IDLE");
					touchDisabled = false;
					if (mViewPager.isLockScrollWhileSettle()) {
						mViewPager.setLockScrollWhileSettle(false);
					}
					if (mViewPager.isLockScrollWhenIdle()) {
						mViewPager.setScrollable(false);
					} else {
						mViewPager.setScrollable(true);
					}
					removeItem();
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					Utils.logd(FAKE_DRAG,"onPageScrollStateChanged SCROLL_STATE_DRAGGING");
					if (mViewPager.isLockScrollWhileSettle()) {
						mViewPager.setScrollable(false);
					}
					break;
				// When idle scrolling is locked, settling hides the title at its top offset;
				// otherwise the title animates back.
				case ViewPager.SCROLL_STATE_SETTLING:
					Utils.logd(FAKE_DRAG,"onPageScrollStateChanged SCROLL_STATE_SETTLING");
					if (mViewPager.isLockScrollWhileSettle()) {
						mViewPager.setScrollable(false);
					}
					if (mViewPager.isLockScrollWhenIdle()) {
						titleView.setAlpha(0);
						titleView.setTranslationY(maxTitleOffsetY);
					} else {
						titleView.animate().translationY(0).alpha(1f);
					}
					break;
			}
        }
    };

    /**
     * Returns true without dispatching while touch is disabled. An IllegalArgumentException from
     * dispatch is dropped, and the event still counts as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		try {
			ret = ( touchDisabled ) || super.dispatchTouchEvent(ev);
		} catch ( IllegalArgumentException iae) {

		}

        return ret;
    }

	/**
	 * Hides the current card's dummy content with animation. A card without dummy content, or no
	 * current card, goes through reinflateDummy, which looks the fragment up itself when given
	 * null.
	 */
	private void removeDummy() {
		Fragment f = currentCardFragment;
		if (f != null && f instanceof BasePulseFragment) {
			BasePulseFragment bpf = (BasePulseFragment) f;
			if (bpf.getDummyContent() != null) {
				bpf.showDummyContent(false, true);
			} else {
				reinflateDummy(bpf, mViewPager.getCurrentItem());
			}
		} else {
			Log.d("ANIMATION_BUG", "removeDummy -> currentCardFragment is null");
			reinflateDummy((BasePulseFragment) currentCardFragment, mViewPager.getCurrentItem());
		}
	}

	/**
	 * Falls back from the given fragment to instantiateItem and then to getItem. A missing
	 * fragment or missing dummy content is reported to Crashlytics instead of throwing.
	 */
	private void reinflateDummy(BasePulseFragment fragment, int currentItem) {
		Log.d("ANIMATION_BUG", "reinflateDummy -> currentCardFragment is null");
		BasePulseFragment bpf = fragment;
		if (bpf == null) {
			try {
				bpf = (BasePulseFragment)mPageAdapter.instantiateItem(mViewPager, currentItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bpf == null) {
			bpf = (BasePulseFragment)mPageAdapter.getItem(currentItem);
		}
		if (bpf == null) {
			Crashlytics.logException(new Throwable("reinflateDummy fragment=null"));
			Log.d("ANIMATION_BUG", "reinflateDummy -> fragment=null");
		}
		if (bpf != null) {
			if (bpf.getDummyContent() != null) {
				bpf.showDummyContent(false, true);
			} else {
				Crashlytics.logException(new Throwable("reinflateDummy dummyContent=null"));
			}
		}
	}

	/**
	 * Set by onPageSelected and cleared by removeItem, so each selection removes at most one card.
	 */
	private volatile boolean disableRotateBehaviorDelayed = false;

	/**
	 * Runs on every idle state but removes only once per selection. Moves go to lower indices, so
	 * the card just left sits at current + 1, and removing it leaves the current index unchanged.
	 * Example: after moving from 4 to 3, index 4 is removed and the current card stays at 3;
	 * rotation then turns off, the position is relocked and one fake drag is made.
	 */
	private void removeItem() {
		Utils.logd(FAKE_DRAG,"removeItem");
		removeDummy();
		if ( disableRotateBehaviorDelayed ) {
			int position = mViewPager.getCurrentItem() + 1;
			int size = mPageAdapter.getCount();
			Utils.logd(FAKE_DRAG,"removeItem - actually removing position="+position+"  mPageAdapter.size ="+size);
			touchDisabled = true;
			Log.d(FAKE_DRAG,"removeItem disableRotateBehaviorDelayed "+disableRotateBehaviorDelayed);
			Fragment f = mPageAdapter.getItem(position);
			if (f instanceof PulseFragment) {
				PulseQuestion currentPulseQuestion = ((PulseFragment) f).getQuestion();
				Log.d(TAG,"removeItem position "+position+"  currentQuestion="+ currentPulseQuestion.getText());
			} else {
				Log.d(TAG,"removeItem position "+position+"  NOT PulseFragment");
			}
			mPageAdapter.removeItem(position);
			scalePageTransformer.setRotateBehaviorEnabled(false);
			mViewPager.setLockCurrentPosition(true);
			disableRotateBehaviorDelayed = false;

			doFakeDrag();
		}

	}

	/**
	 * The countdown pauses with the screen. The pulse subscription is dropped unless
	 * dontKillAblyOnPause, set by onOpenExternalLink, or mIsFromBackground asks to keep it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mTimer != null && mTimer.isRunning()) {
			mTimer.pause();
		}
		touchDisabled = false;


		if (!dontKillAblyOnPause && !mIsFromBackground) {
			Utils.logd("Ably", "PulseActivity.onPause disconnectAbly");
			((OnePulseApp) getApplication()).unsubscribeFromPulse();
		}
	}

	/**
	 * Resumes a countdown that is not running and frees touch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mTimer != null && !mTimer.isRunning()) {
			mTimer.resume();
		}
		touchDisabled = false;

	}

    /**
     * A NullPointerException anywhere here skips the rest of the cleanup and is only printed. The
     * exit event uses the title text currently shown.
     */
    @Override
    protected void onDestroy() {
		try {

			super.onDestroy();
			if (shouldUnSubscribe) {
				((OnePulseApp) getApplication()).unsubscribeFromPulse();
			}
			stopOpenTextTimerIfRunning();
			if (mTimer != null && mTimer.isRunning()) {
				mTimer.cancel();
			}
			// Stops any fake-drag timer that is still ticking.
			if (dragTimer != null) {
				dragTimer.cancel();
			}

			ImageUtils.getCache().deleteAllResults();

			Bundle params = new Bundle();
			params.putString("tracking_id", PreferencesHelper.getTrackingId());
			params.putString("display_name", getCurrentUser().getDisplayName(this));
			params.putString("pulse_title", titleView.getText().toString());
			AppEventsLogger.newLogger(this).logEvent("PULSE_EXIT", params);


		} catch ( NullPointerException e) {
			e.printStackTrace();
		}
    }

    /**
     * Clicking a link shows and enables Next.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkClicked(OnLinkClickedEvent event) {
        onShowNextEvent(true);
    }

	/**
	 * Also receives the bare Booleans posted by the keyboard listener. Showing slides the bottom
	 * bar to 0, hiding slides it down by one button height, and Next is enabled only while shown.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShowNextEvent(Boolean showNext) {
		if (showNext) {
			bottomLayout.animate().translationY(0);
		} else {
			bottomLayout.animate().translationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
		}
		nextLayout.setEnabled(showNext);
	}

	/**
	 * Only pauses the countdown; onResume, or a Next click, resumes it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPauseTimer(PausePulseTimerEvent pauseTimeEvent) {
		if (mTimer != null && mTimer.isRunning()) {
			mTimer.pause();
		}
	}

	/**
	 * Already on the main thread, so the posted dialog runs at once; the countdown and any
	 * open-text timer then stop.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEndTimer(ClosePulseEvent pauseTimeEvent) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showErrorDialog(R.string.pulse_timeout, true);
			}
		});
		if (mTimer != null) {
			mTimer.cancel();
		}
		stopOpenTextTimerIfRunning();
	}

	/**
	 * Marks the current card 1 and the two cards below it, which come next in the stack, 2 and 3.
	 * A fragment without a view gets the number in its arguments under position instead.
	 */
	private void initTransformerPositions() {
		int currentItem = mViewPager.getCurrentItem();
		Log.d(WRONG_ANIM, "initTransformerPositions. currentItem " + currentItem);
		Fragment f = mPageAdapter.getItem(currentItem);
		if (f.getView() != null) {
			f.getView().setTag(1);
		} else if (f.getArguments() != null) {
			f.getArguments().putInt("position", 1);
		}

		if (currentItem > 0) {
			f = mPageAdapter.getItem(currentItem - 1);
			if (f.getView() != null) {
				f.getView().setTag(2);
			} else if (f.getArguments() != null) {
				f.getArguments().putInt("position", 2);
			}
		}

		if (currentItem > 1) {
			f = mPageAdapter.getItem(currentItem - 2);
			if (f.getView() != null) {
				f.getView().setTag(3);
			} else if (f.getArguments() != null) {
				f.getArguments().putInt("position", 3);
			}
		}
	}

	/**
	 * Acts only on a new offset: it locks idle scrolling, makes the current card's RecyclerView
	 * the scrollable view, and scrolls back to the current item. The page fragment is found by the
	 * pager's switcher tag.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSetScrollOffset(AdjustScrollEvent adjustScrollEvent) {
		if (mViewPager.getAdditionalScrollOffset() != adjustScrollEvent.frontCardPagerOffset) {
			mViewPager.setLockScrollWhenIdle(true);
			mViewPager.setAdditionalScrollOffset(adjustScrollEvent.frontCardPagerOffset);

			int pagePos = mViewPager.getCurrentItem();
			android.app.Fragment f = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pulse_stack_view + ":" + pagePos);
			if (f instanceof BasePulseFragment) {
				mViewPager.setScrollableView(((BasePulseFragment)f).getRecyclerView());
			} else {
				mViewPager.setScrollableView(null); // Default view scrollable
			}

			mViewPager.setScrollable(false);
			mViewPager.scrollToItem(mViewPager.getCurrentItem(), true, 89, false);
		}
	}

	/**
	 * Lets the card scroll down. The pager becomes scrollable only if no restore was already
	 * running, because restoringCardDefState is set last.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAllowScrollDown(AllowScrollDownCard scrollDownCard) {
		if ( scrollDownCard.isAllow() ) {
			logd("onAllowScrollDown: " + scrollDownCard.isAllow());
			positionOffsetOld = 1000;
			scalePageTransformer.stopUpdateWithHold(true);
			if (!restoringCardDefState) {
				mViewPager.setScrollable(true);
			}
			mViewPager.setAdditionalScrollOffset(0);
			mViewPager.setLockScrollWhileSettle(false);
			mViewPager.setLockScrollWhenIdle(false);
			restoringCardDefState = true;
		}
	}

	/**
	 * Fetches results with the questions data token, opens the results screen and finishes; errors
	 * go to the default listener.
	 */
	private void requestPulseResults() {
        OnePulseApi.requestPulseResults(TAG, pulseEnrol.getQuestionsDataToken(), new Response.Listener<List<PulseResult>>() {
            @Override
            public void onResponse(List<PulseResult> response) {
                dismissProgressDialog();
                startActivity(PulseResultsActivity.createIntent(PulseActivity.this, pulseEnrol.getPulseTitle(), (ArrayList<PulseResult>) response));
                customFinish();
            }
        }, getDefaultErrorListener());
    }

    /**
     * Runs the base error handling, then frees touch that a click or a move had blocked.
     */
    protected Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorDefaultActions(error);
			touchDisabled = false;


        }
    };

	@Override
	public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }


	/**
	 * Stops the countdown, then sends the answers only once by serialising the enrolment and
	 * branch. Success marks them sent, logs analytics for a first main-question send, and moves to
	 * getNextItemPos when asked. Calls after a successful send only move on.
	 */
	private void respondToPulse(final boolean isShowNextAfterRespond) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (!isPulseAnswerSent) {
			showProgressDialog();

			try {
				String json_data;

				json_data = PulseRespondJsonSerialiser.serialize(pulseEnrol, pulseBranch);

				OnePulseApi.respondToPulse(TAG, pulseEnrol, json_data, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						isFailedToRespond = false;
						isPulseAnswerSent = true;
						dismissProgressDialog();
						if (waitForPulseAnswer) {
							sendAnalytics();
						}
						Utils.logd(TAG, "Respond pulse : " + response);
						if (isShowNextAfterRespond) {
							performTransitionToItem(getNextItemPos());
						}
					}
				}, getDefaultErrorListener());
			} catch (Exception e) {
				Log.e("PULSE_ACTIVITY", "could not send pulse", e);
				Crashlytics.logException(new Throwable("PulaeActivity.respondToPulse:  could not send pulse", e));
				// Ends as a failed send: the dialog goes and the next click retries.
				getDefaultErrorListener().onErrorResponse(new VolleyError(e));
			}

		} else if (isShowNextAfterRespond) {
			performTransitionToItem(getNextItemPos());
		}
	}

	/**
	 * Finds the live fragment by its pager tag, otherwise has the adapter instantiate it,
	 * otherwise takes the adapter's item. A points card whose progress bar is null forces a data
	 * refresh and a fresh instantiate.
	 */
	private Fragment findFragment(int pos) {
		String t = "android:switcher:" + R.id.pulse_stack_view + ":" + pos;
		Fragment f = getFragmentManager().findFragmentByTag(t);
		if (f == null) {
			try {
				f = (Fragment)mPageAdapter.instantiateItem(mViewPager, pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (f == null) {
			f = mPageAdapter.getItem(pos);
		}
		if (f == null) {
			Crashlytics.logException(new Throwable("fragment=null"));
		} else {
			if (f instanceof PulsePointsFragment) {
				PulsePointsFragment ppf = (PulsePointsFragment) f;
				if (ppf.getProgressBar() == null) {
					mPageAdapter.notifyDataSetChanged();
					f = (Fragment) mPageAdapter.instantiateItem(mViewPager, pos);
				}
			}
		}
		return f;
	}

	/**
	 * Defaults to the card below, and pre-qualifying questions always go there. In a branched
	 * pulse, the first question picks the branch from the last selected answer (answer 0 if none
	 * is selected). It then jumps under the questions when the branch ends, or searches for the
	 * branch's next question, and later questions do the same from their own sequence. A -1 result
	 * is reported to Crashlytics and still returned.
	 */
	private int getNextItemPos() {
		int currentItem = mViewPager.getCurrentItem();
		int nextItem = currentItem - 1;
		Fragment currentFragment = findFragment(currentItem);
		if (currentFragment instanceof PulseFragment) {
			PulseQuestion currentPulseQuestion = ((PulseFragment) currentFragment).getQuestion();
			if(currentPulseQuestion.isPreQualifying())
			{
				return nextItem;
			}
			if (pulseBranch.isBranch()) {
				if (isCurrentItemFirstPulseFragment(currentItem)) {
					int selectedIdx = 0;
					for (int i = 0; i < currentPulseQuestion.getAnswers().size(); i++) {
						if (currentPulseQuestion.getAnswers().get(i).isSelected()) {
							selectedIdx = i;
						}
					}
					PulseAnswer pulseAnswer = currentPulseQuestion.getAnswers().get(selectedIdx);
					pulseBranch.setSelectedBranch(pulseAnswer.getSequence());
					// If this is last question of the branch goto thankyou card
					if (pulseBranch.isMaxSequenceForBranch(pulseBranch.getSelectedBranch(), 1)) {
						nextItem = idxFirstNonPulseFragment;
					} else {
						nextItem = getIdxNextItemForBranch(currentItem, currentPulseQuestion);
					}
				} else {
					if (pulseBranch.isMaxSequenceForBranch(currentPulseQuestion)) {
						nextItem = idxFirstNonPulseFragment;
					}  else {
						nextItem = getIdxNextItemForBranch(currentItem, currentPulseQuestion);
					}
				}
			}
		}

		if (nextItem == -1) {
			String msg = String.format("PulseActivity.nextItem==-1 for PulseTitle:%s", pulseEnrol.getPulseTitle());
			Crashlytics.logException(new Throwable(msg));
		}

		return nextItem;
	}

    private void respondToPulse() {
        respondToPulse(true);
    }

	/**
	 * Logs completion with the user's reward value for rewarded pulses and "0" otherwise. Clearing
	 * waitForPulseAnswer first stops it from repeating.
	 */
	private void sendAnalytics() {
		waitForPulseAnswer = false;

		String spent;
		if (pulseEnrol.getPulseFeedItem() != null) {
			if (pulseEnrol.getPulseFeedItem().isRewarded()) {
				spent = getCurrentUser().getRewardValue();
			} else {
				spent = "0";
			}
		} else {
			spent = "0";
		}

		Bundle params = new Bundle();
		params.putString("reward", spent);
		params.putString("currency_code", getCurrentUser().getCurrencyCode());
		params.putString("display_name", getCurrentUser().getDisplayName(this));
		params.putString("pulse_title", pulseEnrol.getPulseTitle());
		AppEventsLogger.newLogger(this).logEvent("PULSE_COMPLETION", params);

		params = new Bundle();
		params.putString("tracking_id", PreferencesHelper.getTrackingId());
		params.putString("display_name", getCurrentUser().getDisplayName(this));
		params.putString("pulse_title", pulseEnrol.getPulseTitle());
		AppEventsLogger.newLogger(this).logEvent("PULSE_COMPLETED", params);
	}

	/**
	 * Logs a card event with the card's sequence under questions, pre_qualifying_questions or
	 * card; a card with no sequence logs nothing. An opened card that is fully visible or
	 * non-locked, and any scrolled card, also logs VISIBLE; that second call matches neither test,
	 * so the recursion stops after one level.
	 */
	private void sendCardStats(Fragment fragment, String event) {
		int seq = -1;
		String paramName = null;
		if (fragment instanceof PulseFragment) {
			PulseQuestion question = fragment.getArguments().getParcelable("QUESTION");
			if (question != null) {
				seq = question.getSequence();
				if (showPrequalifying) {
					paramName = "pre_qualifying_questions";
				} else {
					paramName = "questions";
				}
			}
		} else if (fragment instanceof BaseRewardFragment) {
			RewardCard rewardCard = ((BaseRewardFragment)fragment).getCard();
			if (rewardCard != null) {
				seq = rewardCard.getSequence();
				paramName = "card";
			}
		}
		if (seq != -1) {
			Bundle params = new Bundle();
			params.putString("tracking_id", PreferencesHelper.getTrackingId());
			params.putString("display_name", getCurrentUser().getDisplayName(this));
			params.putString("pulse_title", pulseEnrol.getPulseTitle());
			params.putString(paramName, String.valueOf(seq));
			AppEventsLogger.newLogger(this).logEvent(event, params);
		}

		if (event.equals("PULSE_CARD_OPENED")
				&& (fragment instanceof PulseFragment && ((PulseFragment) fragment).isContentCompletelyVisible()
					|| fragment instanceof BasePulseNonLockedScrollFragment))
			sendCardStats(fragment, "PULSE_CARD_VISIBLE");
		if (event.equals("PULSE_CARD_SCROLLED"))
			sendCardStats(fragment, "PULSE_CARD_VISIBLE");
	}

	/**
	 * Logs the first full scroll of each question card once, using its contentWasScrolled flag.
	 */
	@Subscribe
	public void onContentCompletelyScrolled(ContentCompletelyVisibleEvent event) {
		if ((currentCardFragment instanceof PulseFragment) && !((PulseFragment) currentCardFragment).contentWasScrolled) {
			((PulseFragment) currentCardFragment).contentWasScrolled = true;
			sendCardStats(currentCardFragment, "PULSE_CARD_SCROLLED");
		}
	}

	/**
	 * Handles only the first card-shown event in each activity.
	 */
	@Subscribe
	public void firstCardShowed(OnFirstCardShowedEvent event) {
		if (!isFirstCardShown) {
			isFirstCardShown = true;
			handledOpenTextInput(currentCardFragment);
			sendCardStats(currentCardFragment, "PULSE_CARD_OPENED");
		}
	}

	/**
	 * Marks the send as failed, so the next Next click retries it.
	 */
	@Override
	protected void onErrorReceived() {
        super.onErrorReceived();
		isFailedToRespond = true;
	}

	/**
	 * A tap first closes an open keyboard and stops there. After a failed send it retries, and
	 * respondToPulse moves on once the retry succeeds. Otherwise it blocks touch, saves the
	 * current answer into the enrolment, sets the bottom buttons for the next card's kind and
	 * moves to getNextItemPos.
	 */
	private OnOneOffClickListener onNextClickListener = new OnOneOffClickListener() {
		@Override
		public void onOneClick(View view) {
			Log.d(DUMMY_CONTENT, "onNextClickListener isKeyboardShown " + isKeyboardShown + "; isFailedToRespond " + isFailedToRespond);
			restoringCardDefState = false;

			if (isKeyboardShown) {
				KeyboardHelper.hideSoftKeyboard(PulseActivity.this);
				isKeyboardShown = false;
			} else if (isFailedToRespond) {
				respondToPulse();
				isFailedToRespond = false;
			} else {
				touchDisabled = true;
				int currentItem = mViewPager.getCurrentItem();
				int nextItem = getNextItemPos();
				Fragment currentFragment = findFragment(currentItem);
				Log.d(TAG, "onNextClickListener currentItem = " + currentItem + "nextItem = " + nextItem);

				if (currentFragment == null) {
					currentFragment = mPageAdapter.getItem(currentItem);
				}

				// Resumes the countdown if it is not running, for example after onPauseTimer.
				if(mTimer != null && !mTimer.isRunning())
					mTimer.resume();
				sendCardStats(currentFragment, "PULSE_CARD_EXIT");
				if (currentFragment instanceof PulseFragment) {
					PulseQuestion currentPulseQuestion = ((PulseFragment) currentFragment).getQuestion();

					Log.d(TAG, "onNextClickListener currentFragment qs = " + currentPulseQuestion.getText());
					if (currentPulseQuestion.isOpenTextFormat()) {
						if (((PulseFragment) currentFragment).getHeaderHolder() instanceof PulseOpenTextHolder) {
							final PulseOpenTextHolder holder = (PulseOpenTextHolder) ((PulseFragment) currentFragment).getHeaderHolder();
							holder.stopTimer();
						}
					}
					// Whole seconds since the card appeared, truncated: 12500 ms gives 12.
					currentPulseQuestion.setTimeToRespond(
							(SystemClock.elapsedRealtime() - spentQuestionTime) / 1000);

					List<PulseQuestion> pulseQuestions;
					// Index 2 is the last pre-qualifying card, just above demographics at 1, so
					// this check runs once all pre-qualifying answers are in.
					if(currentPulseQuestion.isPreQualifying() && mViewPager.getCurrentItem() - 2 == 0)
					{
						boolean isDemographicsFailed = false;
						pulseQuestions = pulseEnrol.getPreQualifyingQuestions();
						// A question fails when every selected answer is not prequalified; one
						// prequalified choice saves it, and no selection passes. With A
						// prequalified and B not, choosing only B fails.
						for (PulseQuestion preQualifyingQuestion : pulseQuestions) {
							boolean containsNotPrequalified = false;
							boolean containsPrequalified = false;
							for (PulseAnswer pulseAnswer : preQualifyingQuestion.getAnswers()) {
								if (pulseAnswer.isSelected()) {
									if (!pulseAnswer.isPrequalified()) {
										containsNotPrequalified = true;
									} else {
										containsPrequalified = true;
									}
								}
							}
							if (containsNotPrequalified && !containsPrequalified) {
								isDemographicsFailed = true;
								break;
							}
						}
						// Shows the error card with Finish and sends only the pre-qualifying
						// answers; no move follows.
						if (isDemographicsFailed) {
							if (titleView.getAlpha() != 1) {
								titleView.animate().translationY(0).alpha(1f);
							}
							titleView.setVisibility(View.VISIBLE);
							titleView.setText(R.string.we_may_have_a_new_pulse);
							mViewPager.setVisibility(View.GONE);
							errorCard.setVisibility(View.VISIBLE);
							nextLayout.setVisibility(View.VISIBLE);
							nextView.setText(R.string.finish);
							nextLayout.setOnClickListener(finishClickListener);
							pulseEnrol.setQuestions(null); // To avoid send results to server
							respondToPulse();
							Log.d("dummyContent", "if (containsNotPrequalified && !containsPrequalified)");
							return;
						}
					} else
					{
						// Drag-and-drop answers are sorted in place by ascending sequence before
						// being saved.
						if (currentPulseQuestion.getFormat().equals(PulseQuestion.FORMAT.DRAG_N_DROP.toString())) {
							for (int i = 0; i < currentPulseQuestion.getAnswers().size(); i++) {
								PulseAnswer answer = currentPulseQuestion.getAnswers().get(i);
								Utils.logd("NEXT CLICKED", answer.getText() + " seq: " + answer.getSequence() + " rank: " + answer.getRank());
							}
							Comparator<PulseAnswer> comparator = new Comparator<PulseAnswer>() {
								@Override
								public int compare(PulseAnswer lhs, PulseAnswer rhs) {
									return lhs.getSequence() > rhs.getSequence() ? 1 : (lhs.getSequence() == rhs.getSequence() ? 0 : -1);
								}
							};
							Collections.sort(currentPulseQuestion.getAnswers(), comparator);
						}

						pulseQuestions = pulseEnrol.getQuestions();
					}
					// The edited question replaces the entry with the same data token, so
					// serialising the enrolment sends it.
					for (int i = 0; i < pulseQuestions.size(); i++) {
						PulseQuestion ppq = pulseQuestions.get(i);
						if (ppq.getDataToken().equals(currentPulseQuestion.getDataToken())) {
							pulseQuestions.set(i, currentPulseQuestion);
						}
					}
				}

				// The next card's dummy content is hidden now and checked again after 10 s.
				Fragment nextFragment = findFragment(nextItem);
				if (nextFragment instanceof BasePulseFragment) {
					Log.d(DUMMY_CONTENT, "onNextClickListener, nextFragment instanceof BasePulseFragment");
					final BasePulseFragment bpf = (BasePulseFragment) nextFragment;
					if (bpf.getDummyContent() != null) {
						bpf.showDummyContent(false, true);
					} else {
						reinflateDummy(bpf, mViewPager.getCurrentItem());
					}
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							removeDummy();
						}
					}, 10000);
				}
				// On the last card, either Next becomes See results and Leave returns to the
				// pulses list, or Next is hidden and Leave runs the results-or-finish logic
				// itself.
				final boolean isLastFragment = lastFragment(nextItem, nextFragment);
				if (isLastFragment) {
					int openTextQsCount = 0;
					boolean isOpenTextQs = false;
					if (pulseEnrol.getQuestions() != null) {
						List<PulseQuestion> questions = pulseEnrol.getQuestions();
						for (PulseQuestion pq : questions) {
							if (pq.isOpenTextFormat()) {
								openTextQsCount++;
							}
						}
						if (openTextQsCount == questions.size()) {
							isOpenTextQs = true;
						}
					}
					if (pulseEnrol.getPulseFeedItem().isResultShareable() && !isOpenTextQs) {
						nextView.setText(R.string.see_your_results);
						resultsArrow.setVisibility(View.VISIBLE);
						nextLayout.setOnClickListener(seeResultsClickListener);

						leaveView.setVisibility(View.VISIBLE);
						leaveView.setVisibility(View.VISIBLE);
						leave_arrow.setVisibility(View.VISIBLE);
						leaveText.setText(R.string.pulses);
						leaveView.setOnClickListener(finishClickListener);

					} else {
						resultsArrow.setVisibility(View.GONE);
						nextLayout.setVisibility(View.GONE);
						leaveView.setVisibility(View.VISIBLE);
						leave_arrow.setVisibility(View.VISIBLE);
						leaveText.setText(R.string.pulses);
						leaveView.setOnClickListener(seeResultsClickListener);
					}
				}

				sendCardStats(nextFragment, "PULSE_CARD_OPENED");
				// Non-open-text cards free touch at once; open-text cards wait for
				// handledOpenTextInput.
				if (nextFragment instanceof PulseFragment) {
					Log.d("dummyContent", "(nextFragment instanceof PulseFragment)!!!");
					if (nextFragment.getArguments().containsKey("QUESTION")) {
						PulseQuestion nextQuestion = nextFragment.getArguments().getParcelable("QUESTION");
						if (nextQuestion != null) {
							if (!nextQuestion.isOpenTextFormat()) {
								touchDisabled = false;
							}
							onShowNextEvent(nextQuestion.showNext());
						}
					} else {
						onShowNextEvent(true);
					}
				} else if (nextFragment instanceof BaseRewardFragment) {
					// Next is hidden on the points card when there is a level-up. A reward card
					// that is not the thanks card and not last shows Continue, and the return
					// skips performTransitionToItem here.
					Log.d("dummyContent", "(nextFragment instanceof BaseRewardFragment)!!!");
					if (mTimer != null && mTimer.isRunning()) {
						mTimer.cancel();
					}

					// The transition happens once the answers are sent
					respondToPulse();

					if (hasLevelUp() && nextFragment instanceof PulsePointsFragment) {
						onShowNextEvent(false);
					} else {
						onShowNextEvent(true);
					}
					RewardCard card = ((BaseRewardFragment) nextFragment).getCard();
					try {
						if (!card.getType().equals("thanks_card") && !isLastFragment) {
							nextView.setText(R.string.continue_str);
							resultsArrow.setVisibility(View.GONE);
						}
					} catch (NullPointerException e) {}
					return;
				} else if (nextFragment instanceof DemographicPulseFragment) {
					Log.d("dummyContent", "(nextFragment instanceof DemographicPulseFragment)!!!");
					if (titleView.getAlpha() != 1) {
						titleView.animate().translationY(0).alpha(1f);
					}
					leaveView.setVisibility(View.VISIBLE);
					nextLayout.setVisibility(View.GONE);
					leaveView.setOnClickListener(finishClickListener);
					pulse_start.setVisibility(View.VISIBLE);

					final List<PulseQuestion> pulseQuestions = pulseEnrol.getQuestions();
					pulseEnrol.setQuestions(null);
					respondToPulse(false);
					pulse_start.setOnClickListener(new OnOneOffClickListener() {
						@Override
						public void onOneClick(View v) {
							pulseEnrol.setQuestions(pulseQuestions);
							startClickListener.onClick(v);
						}
					});
				} else if(nextFragment instanceof EmptyFragment)
				{
					// An empty card next means the stack is spent, so the screen finishes while
					// the move still runs.
					customFinish();
				}
				else
				{
					// Any other kind of card stops here without moving.
					Log.d("dummyContent", "ELLSE!!!");
					return;
				}
				performTransitionToItem(nextItem);
			}
		}
	};

	/**
	 * True when the next card is at index 0 or below, sits right above an empty card, or is itself
	 * empty. Example: with [Empty, Reward, Q], moving to index 1 is last.
	 */
	private boolean lastFragment(int nextItem, Fragment f) {
		return (nextItem - 1 < 0 ||
				mPageAdapter.getItem(nextItem - 1) instanceof EmptyFragment ||
				f instanceof EmptyFragment);
	}

	/**
	 * Blocks touch, prepares the target card, releases the position lock and animates the pager to
	 * nextItem. onPageSelected and the following idle state then remove the old card. Child 0 must
	 * be a NonScrollableCardView; it shrinks to 80%, and the title and response clock reset for
	 * the new card.
	 */
	private void performTransitionToItem(int nextItem) {
		touchDisabled = true;
		Log.d(FAKE_DRAG,"performTransitionToItem "+nextItem);
		Log.d(WRONG_ANIM, "performTransitionToItem " + nextItem);
		Log.d(DUMMY_CONTENT, "performTransitionToItem " + nextItem);
		NonScrollableCardView child = (NonScrollableCardView) mViewPager.getChildAt(0);
		child.setScrollable(false);
		Fragment fragment = mPageAdapter.getItem(nextItem);
		if (fragment != null) {
			if (fragment instanceof BasePulseFragment) {
				Log.d(DUMMY_CONTENT, "performTransitionToItem, nextFragment instanceof BasePulseFragment");
				BasePulseFragment bpf = (BasePulseFragment) fragment;
				if (bpf.getDummyContent() != null) {
					bpf.showDummyContent(false, true);
				} else {
					reinflateDummy(bpf, mViewPager.getCurrentItem());
				}
			}
			handledOpenTextInput(fragment);
			View view = fragment.getView();
			if (view != null) {
				View cardView = view.findViewById(R.id.pulse_card_view);
				if (cardView instanceof NonScrollableCardView) {
					NonScrollableCardView card = (NonScrollableCardView) cardView;
					card.setEnableBlur(false);
					card.invalidate();
				}
			}
		}
		mViewPager.setLockScrollWhenIdle(false);
		mViewPager.setLockScrollWhileSettle(true);
		mViewPager.setAdditionalScrollOffset(0);

		scalePageTransformer.setStopUpdate(false);
		child.animate().scaleX(0.80f).scaleY(0.80f);
		scalePageTransformer.setRotateBehaviorEnabled(true);
		mViewPager.setLockCurrentPosition(false);
		mViewPager.setScrollable(false);
		mViewPager.setCurrentItem(nextItem, true);
		initTransformerPositions();
		titleView.setTranslationY(0);
		titleView.setAlpha(1);
		spentQuestionTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Stops the open-text header timer of the current card, if it has one.
	 */
	public void stopOpenTextTimerIfRunning() {
		if (currentCardFragment != null &&
				currentCardFragment instanceof PulseFragment &&
				((PulseFragment) currentCardFragment).getHeaderHolder() != null &&
				((PulseFragment) currentCardFragment).getHeaderHolder() instanceof PulseOpenTextHolder)
		{
			final PulseOpenTextHolder holder = (PulseOpenTextHolder) ((PulseFragment) currentCardFragment).getHeaderHolder();
			if (holder != null) {
				holder.stopTimer();
			}
		}
	}

	/**
	 * On an open-text card, keeps touch blocked for 3 s. If the card is still scaled below full
	 * size then, the pager is nudged and touch waits 3 s more, up to 6 s in all.
	 */
	private void handledOpenTextInput(Fragment fragment) {
		if (fragment instanceof PulseFragment && fragment.getArguments().containsKey("QUESTION")) {
			PulseQuestion nextQuestion = fragment.getArguments().getParcelable("QUESTION");
			if (nextQuestion != null && nextQuestion.isOpenTextFormat()) {
				touchDisabled = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (scalePageTransformer.getCurrentScale() < 1.0f ) {
							mViewPager.smoothScrollTo(0,-2);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									touchDisabled = false;
								}
							}, 3000);
						} else {
							touchDisabled = false;
						}
					}
				}, 3000);
			}
		}
	}

	@Override
    public void onInternetConnectionChanged(boolean isConnected) {
        super.onInternetConnectionChanged(isConnected);
    }

	@Override
	public void onPlayVideo(OnVideoPlayClickEvent event) {
	}

	/**
	 * Keeps the pulse subscription alive through the onPause caused by opening the link.
	 */
	@Subscribe
	public void onOpenExternalLink(OpenExternalLinkEvent event) {
		setDontKillAblyOnPause(true);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getUrl())));
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restored state is thrown away, and the activity rebuilds its stack from the intent. The
		// relaunched screen enrols on the same channel, so this one must not leave it on destroy.
		shouldUnSubscribe = false;
		recreate();
	}

	/**
	 * Maps card scale to top padding for a header-less card's list, scrolling the list to the top
	 * first. marginScale is (scale - 0.9) × 10, so 0.9 gives 0, 0.95 gives 0.5 of the small margin
	 * and 1.0 the full margin; below 0.9 the padding is 0.
	 */
	public void transformMargin(float scale) {
		final String TRANSFORM_MARGIN = "TRANSFORM_MARGIN";
		float marginScale = (scale - 0.9f) * 10;
		Log.d(TRANSFORM_MARGIN, "scale " + scale + ", marginScale " + marginScale);
		if (currentCardFragment instanceof DetectHeader && !((DetectHeader)currentCardFragment).hasHeaderUrl()) {
			View view = currentCardFragment.getView();
			if (view != null) {
				View headerView = view.findViewById(R.id.pulse_recyclerview);
				float topPadding = Utils.pxFromDp(this, getResources().getDimension(R.dimen.small_margin));
				if (marginScale < 0) {
					topPadding = 0;
				} else {
					topPadding = topPadding * marginScale;
				}
				Log.d(TRANSFORM_MARGIN, "marginTop " + topPadding);
				if (headerView != null && headerView instanceof RecyclerView) {
					((RecyclerView)headerView).scrollToPosition(0);
					Log.d(TRANSFORM_MARGIN, "transformView != null");
					headerView.setPadding(0, (int)topPadding, 0, 0);
				}
			}
		}
	}
	/**
	 * Lets a card tell transformMargin whether it has a header URL; only cards without one get the
	 * padding.
	 */
	public interface DetectHeader {
		boolean hasHeaderUrl();
	}

	/**
	 * Builds the launch intent with the extras that onCreate reads; showPrequalifying defaults to
	 * false.
	 */
	public static class PulseIntentBuilder
	{
		boolean showPrequalifying;
		PulseEnrol enrol;

		public PulseIntentBuilder setShowPrequalifying(boolean showPrequalifying)
		{
			this.showPrequalifying = showPrequalifying;
			return this;
		}

		public PulseIntentBuilder setEnrol(PulseEnrol enrol)
		{
			this.enrol = enrol;
			return this;
		}

		public Intent build(Context context)
		{
			Intent intent = new Intent(context, PulseActivity.class);
			intent.putExtra("pulse_enrol", enrol);
			intent.putExtra(PulseActivity.SHOW_PREQUALIFYING, showPrequalifying);
			return intent;
		}
	}
}
