/*
 * Lists notes in a RecyclerView, showing each note's content cut to 200 characters and a date
 * whose form depends on its age. Tapping a note goes through showAdThen, which may first show an
 * interstitial ad and only then opens EditActivity with the note id under request code 10, so
 * MainActivity reloads after a saved edit. The ad is loaded in the constructor and loaded again
 * each time one is dismissed or fails to show, while pendingAction carries the open-note step
 * across the ad. Clicks require a MainActivity context.
 */
package me.lam.securenotes.Main.notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import me.lam.base.AdableNative;
import me.lam.base.BaseRecyclerAdapter;
import me.lam.securenotes.Detail.EditActivity;
import me.lam.securenotes.Main.MainActivity;
import me.lam.securenotes.R;

import app.storage.Note;

public final class NotesAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

	/**
	 * Built once in the constructor with the default locale; the time pattern follows the 24-hour
	 * setting at that moment.
	 */
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat shortDateFormat;
	private SimpleDateFormat weekdayFormat;

	/**
	 * Counts clicks made while an ad is loaded; showAdThen uses it to space ads out.
	 */
	private int clickCount = 0;
	private InterstitialAd interstitialAd;
	/**
	 * The step to run once the ad is gone, or at once when no ad is shown.
	 */
	private Runnable pendingAction;

	public NotesAdapter(Context context) {
		super(context);

		this.shortDateFormat = new SimpleDateFormat("yy/M/d", Locale.getDefault());
		this.timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "H:mm" : "ah:mm", Locale.getDefault());
		this.weekdayFormat = new SimpleDateFormat("EE", Locale.getDefault());
		loadInterstitialAd(context);
	}

	@Override
	public NoteViewHolder createHolder(View view) {
		return new NoteViewHolder(view);
	}

	@Override
	public void bindHolder(RecyclerView.ViewHolder holder) {
		bindNote((NoteViewHolder) holder);
	}

	public final void bindNote(NoteViewHolder holder) {
		holder.contentView.setOnClickListener(this);
		// The note id stored as the tag is what openNote sends to EditActivity.
		holder.contentView.setTag(((Note) this.getItem(holder.getAdapterPosition())).getId());

		holder.leftTextView.setText(truncate(((Note) this.getItem(holder.getAdapterPosition())).getContent(), 200));
		holder.rightTextView.setText(this.formatDate(((Note) this.getItem(holder.getAdapterPosition())).getDatetime()));
	}

	/**
	 * Null passes through; a 250-character text becomes its first 200 characters plus "...", 203
	 * in all.
	 */
	private String truncate(String value, int length) {
		if (value != null && value.length() > length) {
			value = value.substring(0, length) + "...";
		}
		return value;
	}

	private void runPendingAction() {
		if (this.pendingAction != null) {
			this.pendingAction.run();
		}
	}

	/**
	 * Checks go from newest to oldest, so today shows a time and yesterday a word before the
	 * weekday and short date forms are tried.
	 */
	private String formatDate(long valueInMillis) {
		if (DateUtils.isToday(valueInMillis)) {
			return this.timeFormat.format(new Date(valueInMillis));
		}
		else if (this.isYesterday(valueInMillis)) {
			return this.getContext().getString(R.string.date_yesterday);
		}
		else if (this.isSameWeek(valueInMillis)) {
			return this.weekdayFormat.format(new Date(valueInMillis));
		}
		else {
			return this.shortDateFormat.format(new Date(valueInMillis));
		}
	}

	/**
	 * Compares the week number of now with the note's, and asks both to lie within two weeks, as
	 * a week that spans New Year has one number for its days of both years. WEEK_OF_YEAR follows
	 * the default locale's first day of the week.
	 */
	private boolean isSameWeek(long valueInMillis) {
		int targetWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

		int noteWeek;

		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(valueInMillis);

		noteWeek = date.get(Calendar.WEEK_OF_YEAR);

		// A note from exactly a year ago can share the week number but fails the distance test.
		return targetWeek == noteWeek && Math.abs(System.currentTimeMillis() - valueInMillis) < 2 * DateUtils.WEEK_IN_MILLIS;
	}

	private boolean isYesterday(long valueInMillis) {
		final Calendar targetDate = Calendar.getInstance();
		// Stepping back one day before reading both fields handles 1 January, where yesterday is
		// 31 December of the previous year.
		targetDate.add(Calendar.DAY_OF_YEAR, -1);
		int targetYear = targetDate.get(Calendar.YEAR);
		int targetDay = targetDate.get(Calendar.DAY_OF_YEAR);

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(valueInMillis);
		return targetYear == calendar.get(Calendar.YEAR) && targetDay == calendar.get(Calendar.DAY_OF_YEAR);
	}

	private void openNote(View v) {
		Intent intent = new Intent(this.getContext(), EditActivity.class);
		// The Long tag set in bindNote is passed with the Note class name as key.
		intent.putExtra(Note.class.getName(), (Long)v.getTag());

		try {
			((MainActivity)this.getContext()).startActivityForResult(intent, 10);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void loadInterstitialAd(final Context context) {
		try {
			// Only loads when no ad is held; a failed load leaves the field null, so taps then run
			// their action directly.
			if (this.interstitialAd == null) {
				InterstitialAd.load(context, AdableNative.getInterstitialAdUnitId(context), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							super.onAdFailedToLoad(loadAdError);
							NotesAdapter.this.interstitialAd = null;
						}

						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							super.onAdLoaded(interstitialAd);
							NotesAdapter.this.interstitialAd = interstitialAd;

							NotesAdapter.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdClicked() {

								}

								@Override
								public void onAdDismissedFullScreenContent() {
									// Both the dismissed and the failed-to-show paths clear the
									// used ad, run the pending open and load the next ad.
									NotesAdapter.this.interstitialAd = null;
									NotesAdapter.this.runPendingAction();
									NotesAdapter.this.loadInterstitialAd(context);
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									NotesAdapter.this.interstitialAd = null;
									NotesAdapter.this.runPendingAction();
									NotesAdapter.this.loadInterstitialAd(context);
								}

								@Override
								public void onAdImpression() {

								}

								@Override
								public void onAdShowedFullScreenContent() {

								}
							});
						}
					});
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void showAdThen(Activity activity, Runnable runnable) {
		// Stored before showing so the ad callbacks can run it after the ad closes.
		this.pendingAction = runnable;

		try {
			// The count rises only when an ad is loaded; the old value must be a multiple of 5 and
			// the new one above 1, so the ad shows at the 6th, 11th, 16th such click.
			if (this.interstitialAd != null && this.clickCount++ % 5 == 0 && this.clickCount > 1) {
				this.interstitialAd.show(activity);
			}
			else {
				this.runPendingAction();
			}
		}
		catch (Throwable t) {
			// If showing throws, the note still opens.
			this.runPendingAction();
		}
	}

	@Override
	protected String getItemText(Object item) {
		return ((Note) item).getContent();
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.item_note;
	}

	@Override
	public void onClick(View v) {
		// Any other context is treated as an error, since opening a note relies on
		// MainActivity.startActivityForResult.
		if (this.getContext() instanceof MainActivity) {
			this.showAdThen((MainActivity)this.getContext(), () -> {
					NotesAdapter.this.openNote(v);
				});
		}
		else {
			throw new RuntimeException();
		}
	}

	/**
	 * Its fields are assigned by ButterKnife.bind through NotesAdapter$NoteViewHolder_ViewBinding.
	 */
	static final class NoteViewHolder extends RecyclerView.ViewHolder {

		@BindView(android.R.id.content)
		View contentView;
		@BindView(android.R.id.text1)
		TextView leftTextView;
		@BindView(android.R.id.text2)
		TextView rightTextView;

		public NoteViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}
}
