/*
 * Binds a list of review Comment objects to list rows. Each row is inflated once from
 * review_list_item, and its child views are cached in a ReviewView holder stored as the row tag.
 * On every bind those views are refilled from the comment at that position. The positive, negative
 * and image sections are hidden when their text is blank, a star drawable is picked from the star
 * count, and up to five thumbnails load through ImageLoader. Tapping the image strip opens
 * fullscreenGallery with the comment's original-image string, and refill replaces the backing list
 * in place and redraws.
 */
package com.dalravan.TouristInformator;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ShowReviewsAdapter extends ArrayAdapter<Comment> {
	private final Activity activity;
	private final List<Comment> comments;
	/**
	 * Comment currently being bound; it is overwritten on each getView call, so it only holds the
	 * row from the latest bind.
	 */
	Comment aktComment;
	Boolean error = false;

	public ShowReviewsAdapter(Activity activity, List<Comment> objects) {
		super(activity, R.layout.unitate_list_item, objects);
		this.activity = activity;
		this.comments = objects;
	}

	/**
	 * Replaces the contents of the list shared with ArrayAdapter rather than swapping the
	 * reference, so the base adapter sees the new items; a null list leaves the current rows
	 * untouched.
	 */
	public void refill(List<Comment> lista) {
		if (lista != null) {
			comments.clear();
			comments.addAll(lista);
			notifyDataSetChanged();
		}
	}

	/**
	 * Uppercases each letter that follows the start of the string, whitespace or a double quote,
	 * and leaves other letters as they are. Example: "new york \"big apple\"" becomes "New York
	 * \"Big Apple\"", while "o'neil" becomes "O'neil" because the apostrophe sets the flag to
	 * false.
	 */
	public static String UppercaseFirstLetters(String str) {
		boolean prevWasWhiteSp = true;
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (Character.isLetter(chars[i])) {
				if (prevWasWhiteSp) {
					chars[i] = Character.toUpperCase(chars[i]);
				}
				prevWasWhiteSp = false;
			} else {
				prevWasWhiteSp = Character.isWhitespace(chars[i]) || chars[i] == '"';
			}
		}
		return new String(chars);
	}

	boolean isOdd(int val) {
		// Tests the lowest bit, so 0, 2 and 4 are even and 1, 3 and 5 are odd; negative values
		// behave the same in two's complement.
		return (val & 0x01) != 0;
	}

	/**
	 * Holder for a row's child views, so findViewById runs only when a row is first inflated and
	 * not on each recycle.
	 */
	protected static class ReviewView {
		protected TextView name;
		protected TextView date;
		protected TextView location;
		protected TextView positive;
		protected TextView negative;
		protected String images;
		protected ImageView stars;
		protected ImageView image_1;
		protected ImageView image_2;
		protected ImageView image_3;
		protected ImageView image_4;
		protected ImageView image_5;
		protected LinearLayout image_container;
		protected LinearLayout positiv_container;
		protected LinearLayout negative_container;
		protected LinearLayout positiv_line;
		protected LinearLayout negative_line;
		protected LinearLayout image_line;
		protected LinearLayout mainLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewView sqView;
		View rowView = convertView;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are cached in the tag. Otherwise the tag set here is read back, so every row
		// handed back must have come from this method.
		if (rowView == null) {

			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.review_list_item, null);
			sqView = new ReviewView();
			sqView.name = (TextView) rowView.findViewById(R.id.edName);
			sqView.date = (TextView) rowView.findViewById(R.id.edDate);
			sqView.location = (TextView) rowView.findViewById(R.id.edLocation);
			sqView.positive = (TextView) rowView.findViewById(R.id.edPositive);
			sqView.negative = (TextView) rowView.findViewById(R.id.edNegative);
			sqView.positiv_container = (LinearLayout) rowView
					.findViewById(R.id.positive_container);
			sqView.negative_container = (LinearLayout) rowView
					.findViewById(R.id.negative_container);
			sqView.positiv_line = (LinearLayout) rowView
					.findViewById(R.id.positive_line);
			sqView.negative_line = (LinearLayout) rowView
					.findViewById(R.id.negative_line);
			sqView.stars = (ImageView) rowView.findViewById(R.id.imgStars);
			sqView.image_1 = (ImageView) rowView.findViewById(R.id.img_1);
			sqView.image_2 = (ImageView) rowView.findViewById(R.id.img_2);
			sqView.image_3 = (ImageView) rowView.findViewById(R.id.img_3);
			sqView.image_4 = (ImageView) rowView.findViewById(R.id.img_4);
			sqView.image_5 = (ImageView) rowView.findViewById(R.id.img_5);
			sqView.image_container = (LinearLayout) rowView
					.findViewById(R.id.image_container);
			sqView.image_line = (LinearLayout) rowView
					.findViewById(R.id.image_line);
			sqView.mainLayout = (LinearLayout) rowView.findViewById(R.id.main);
			rowView.setTag(sqView);
		} else {
			sqView = (ReviewView) rowView.getTag();
		}

		aktComment = comments.get(position);

		// Rows alternate colours: odd positions get the darker shade and even positions the
		// lighter one, so position 3 gets 0xFFbdcceb.
		if (isOdd(position)) {

			sqView.mainLayout.setBackgroundColor(0xFFbdcceb);
		} else {

			sqView.mainLayout.setBackgroundColor(0xFFd8e0f3);
		}

		sqView.name.setText(aktComment.getUserName());
		sqView.date.setText(aktComment.getDate());
		sqView.location.setText(aktComment.getLocation());
		sqView.positive.setText(aktComment.getPositive());
		sqView.negative.setText(aktComment.getNegative());

		// Both branches set visibility because a recycled row may still be GONE from an earlier
		// comment; blank or whitespace-only text hides the section together with its divider line.
		if (aktComment.getPositive().trim().equalsIgnoreCase("")) {
			sqView.positiv_container.setVisibility(View.GONE);
			sqView.positiv_line.setVisibility(View.GONE);
		} else {
			sqView.positiv_container.setVisibility(View.VISIBLE);
			sqView.positiv_line.setVisibility(View.VISIBLE);
		}
		if (aktComment.getNegative().trim().equalsIgnoreCase("")) {
			sqView.negative_container.setVisibility(View.GONE);
			sqView.negative_line.setVisibility(View.GONE);
		} else {
			sqView.negative_container.setVisibility(View.VISIBLE);
			sqView.negative_line.setVisibility(View.VISIBLE);
		}
		sqView.stars.setVisibility(View.VISIBLE);
		int starCount = aktComment.getRevStars();
		// Counts 1 to 5 select a drawable; any other value, such as 0 or 7, hides the star image,
		// which is why visibility is reset to VISIBLE just before.
		if (starCount == 5)
			sqView.stars.setImageResource(R.drawable.star5);
		else if (starCount == 4)
			sqView.stars.setImageResource(R.drawable.star4_rev);
		else if (starCount == 3)
			sqView.stars.setImageResource(R.drawable.star3_rev);
		else if (starCount == 2)
			sqView.stars.setImageResource(R.drawable.star2_rev);
		else if (starCount == 1)
			sqView.stars.setImageResource(R.drawable.star1_rev);
		else
			sqView.stars.setVisibility(View.GONE);

		// Clears thumbnails left over from the comment a recycled row showed before, so a comment
		// with fewer images shows no stale ones.
		sqView.image_1.setImageDrawable(null);
		sqView.image_2.setImageDrawable(null);
		sqView.image_3.setImageDrawable(null);
		sqView.image_4.setImageDrawable(null);
		sqView.image_5.setImageDrawable(null);

		if (aktComment.getImages().trim().equalsIgnoreCase("")) {
			sqView.image_container.setVisibility(View.GONE);
			sqView.image_line.setVisibility(View.GONE);
		} else {
			// The original-image string is kept in the container's tag so the click listener reads
			// it from the clicked view, not from aktComment, which changes on later binds.
			sqView.image_container.setTag(aktComment.getOriginalImages());
			sqView.image_container.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getTag() != null) {
								Intent intent = new Intent(activity,
										fullscreenGallery.class);
								intent.putExtra("images",
										(String) v.getTag());
								activity.startActivity(intent);
							}
						}

					});
			sqView.image_container.setVisibility(View.VISIBLE);
			sqView.image_line.setVisibility(View.VISIBLE);

			// Thumbnail URLs are separated by '|'. The first five fill image_1 to image_5, and any
			// beyond five are skipped because img stays null. Example: "a|b" loads two images and
			// leaves slots 3 to 5 cleared.
			String[] images = aktComment.getImages().split("\\|");
			for (int i = 0; i < images.length; i++) {
				ImageView img = null;
				if (i == 0)
					img = sqView.image_1;
				if (i == 1)
					img = sqView.image_2;
				if (i == 2)
					img = sqView.image_3;
				if (i == 3)
					img = sqView.image_4;
				if (i == 4)
					img = sqView.image_5;
				if (img != null) {
					ImageLoader img_l = new ImageLoader(activity
							.getApplicationContext(), 100);
					img_l.DisplayImage(images[i], img);
				}
			}
		}
		return rowView;
	}
}
