/*
 * Shows the logged-in user's purchased products in a paged list. From it the user can open a
 * product, write a text comment with a star score, or post a discussion with up to three photos.
 * The host calls the constructor, then initView to inflate views and build a PersonalController
 * from the user's pin, then initData to load page one through NextPageLoader. Each row's two
 * buttons first ask the controller whether the action is allowed, then open a form in the popup
 * from DiscussAndCommentPopupWindow.getInstance. The fields title, content, good, bad and rating
 * carry form input through validation into the request. Photos come back through onActivityResult,
 * which this object registers for just before it starts the camera or the picker.
 */
package com.weltetia.app.pad.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.controller.PersonalController;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.DiscussImage;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.Base64;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.ui.DialogController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It also acts as a MainActivity result listener, so captured or picked photos return here and are
 * added to imageList.
 */
public class MyDiscussAndComment implements MainActivity.OnActivityResultListener {

	private static final String TAG = "MyDiscussAndComment";

	private MyActivity mMyActivity;

	private ViewGroup mViewGroup;

	private MainActivity mContext;

	private View mDiscussCommentView;

	private RelativeLayout loadLayout;

	private Button reloadButton;

	private ProgressBar loadingBar;

	private ListView mListView;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell camera
	 * results from picker results.
	 */
	public static final int TAKE_PICTURE = 601;

	public static final int SCAN_PICTURE = 602;

	/**
	 * Photos for the discussion form, at most three. The list is cleared when that form is
	 * rebuilt, appended to by onActivityResult, and encoded on submit.
	 */
	private ArrayList<DiscussImage> imageList = new ArrayList<DiscussImage>();

	private MySimpleAdapter imageAdapter;

	private GridView gallery;

	/**
	 * Form input is copied into these fields on submit. checkComment may replace an empty content,
	 * good or bad with a default string before they are sent.
	 */
	private String title;

	private String good;

	private String bad;

	private String content;

	/**
	 * Whole-star score, derived from the rating bar's progress by halving and rounding up.
	 */
	private int rating;

	/**
	 * Uri of the camera output file; replaced by any Uri that the result intent returns.
	 */
	private Uri uri;

	private PersonalController personalController;

	/**
	 * Counts taps since the last reset. Actions only go ahead when it equals 1, so a second tap
	 * while a request or popup is pending is ignored. It is reset after navigation, on popup
	 * dismissal, when the refusal notice is shown, and on errors.
	 */
	private int clickCount = 0;

	/**
	 * Previous and current row positions for the comment form. showCommentPopupWindow compares the
	 * tapped position with the previous one to decide whether to rebuild the form.
	 */
	private int positionTemporay = -1;

	private int positionNow = -1;

	/**
	 * Previous and current row positions for the discussion form, used in the same way by
	 * showDiscussDialog.
	 */
	private int positioOrderTemporay = -1;

	private int positionOrderNow = -1;

	/**
	 * True when the latest tap was the comment button and false for the order button. clickLast
	 * holds the value before it, so a mismatch means the user switched between forms.
	 */
	private boolean clickNow = true;

	private boolean clickLast = true;

	/**
	 * Cached form views. They are inflated once in initView and again when the product or form
	 * type changes, so reopening the same form keeps the text already typed.
	 */
	private View commentView;

	private View orderView;

	private TextView emptyView;

	/**
	 * mMyActivity.getActivity() must return a MainActivity, or the cast fails; the cast object is
	 * later used to register for activity results.
	 */
	public MyDiscussAndComment(MyActivity activity, LayoutInflater inflater,
			ViewGroup viewGroup) {
		mMyActivity = activity;

		mViewGroup = viewGroup;

		mContext = (MainActivity) mMyActivity.getActivity();
	}

	/**
	 * Must run before initData, because the query and the click listeners use the views and the
	 * controller set here. LoginControl.getLoginUser() must return a user, since the controller is
	 * keyed by that user's pin.
	 */
	public void initView() {
		mDiscussCommentView = InflateUtil.inflate(
				R.layout.personal_discuss_comment_layout, mViewGroup, false);

		loadLayout = (RelativeLayout) mDiscussCommentView
				.findViewById(R.id.personal_discuss_comment_list_load);

		reloadButton = (Button) loadLayout
				.findViewById(R.id.personal_discuss_comment_reload_button);

		loadingBar = (ProgressBar) loadLayout
				.findViewById(R.id.personal_discuss_comment_loading_1);
		// 商品ListView为空时的提示语
		emptyView = (TextView) mDiscussCommentView
				.findViewById(R.id.personal_discuss_comment_data_empty);

		personalController = new PersonalController(LoginControl.getLoginUser()
				.getPin());

		mListView = (ListView) mDiscussCommentView
				.findViewById(R.id.personal_discuss_comment_data_list);

		// Both forms are inflated ahead of use with no parent; the show methods either reuse them
		// or replace them.
		commentView = InflateUtil.inflate(R.layout.personal_comment_layout,
				null);

		orderView = InflateUtil.inflate(R.layout.personal_order_layout, null);

		setEvent();
	}

	/**
	 * Loads page one of the list; initView has to have run first.
	 */
	public void initData() {
		queryDiscussAndComment();
	}

	private void setEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 避免多次点击事件
				clickCount++;
				// Only the first tap opens the product page. clickCount returns to 0 after
				// navigation, so later taps work again.
				if (clickCount == 1) {
					Product product = (Product) ((Adapter) parent.getAdapter())
							.getItem(position);
					if (null != product) {
						ProductDetailFragment.ProductDetailFragmentTM sdf = new ProductDetailFragment.ProductDetailFragmentTM();
						Bundle b = new Bundle();
						// The detail page reads the product id from the "id" key.
						b.putLong("id", product.getId());
						sdf.setBundle(b);
						ApplicationManager.go(sdf);
						clickCount = 0;
					}
				}
			}
		});
	}

	/**
	 * Shows the spinner, then hands paging to NextPageLoader. The loader requests data under the
	 * "orderWares" key, turns each response into Product rows and fills mListView through the
	 * adapter returned by createAdapter. The reload button runs this method again after a failure.
	 */
	private void queryDiscussAndComment() {

		loadLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		reloadButton.setVisibility(View.GONE);

		JSONObject commentParams = new JSONObject();

		// 请求参数字段
		final String commentParamJson = "orderWares";

		NextPageLoader next = new NextPageLoader(mMyActivity, mListView,
				loadLayout, commentParamJson, commentParams
				, mMyActivity.getString(R.string.no_comment_hint)) {

			@Override
			protected ArrayList<?> toList(HttpResponse httpResponse) {

				JSONObjectProxy jsonObject = httpResponse.getJSONObject();

				ArrayList<Product> commentList = new ArrayList<Product>();
				// A missing response object yields an empty list rather than null.
				if (jsonObject != null) {
					commentList = Product.toList(jsonObject
							.getJSONArrayOrNull(commentParamJson),
							7);
				}
				return commentList;
			}

			@Override
			public void setSelection(int postion) {
			}

			@Override
			public void onEnd(final HttpResponse httpResponse) {
				// After the loader's own handling, hides the overlay and shows the empty hint when
				// the response object is missing or has no keys.
				super.onEnd(httpResponse);
				final JSONObjectProxy jsonObject = httpResponse.getJSONObject();
				mMyActivity.post(new Runnable() {
					@Override
					public void run() {
						loadLayout.setVisibility(View.GONE);
						if (jsonObject == null || jsonObject.length() < 1) {
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			@Override
			protected void showError() {
				// Swaps the spinner for the reload button, which restarts the whole query.
				mMyActivity.post(new Runnable() {
					@Override
					public void run() {
						loadingBar.setVisibility(View.GONE);
						reloadButton.setVisibility(View.VISIBLE);
						reloadButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								queryDiscussAndComment();
							}
						});
					}
				});
			}

			@Override
			protected MySimpleAdapter createAdapter(MyActivity activity,
					AdapterView mListView, ArrayList<?> arrayList) {

				// Rows bind the product's "imageurl" to the icon; the name and the two buttons are
				// set by hand in getView.
				MySimpleAdapter comment_adapter = new MySimpleAdapter(
						mMyActivity, arrayList,
						R.layout.personal_order_comment_item,
						new String[] { "imageurl" },
						new int[] { R.id.personal_order_comment_icon }) {

					@Override
					public View getView(final int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, convertView,
								parent);
						TextView commentItemName = (TextView) view
								.findViewById(R.id.personal_order_comment_name);
						final Product product = (Product) getItem(position);
						if (null != product) {
							commentItemName.setText(product.getName()); // 商品名称
							// 晒单
							Button commentButton = (Button) view
									.findViewById(R.id.personal_order_comment_button_order);
							// 评价
							Button discussButton = (Button) view
									.findViewById(R.id.personal_order_comment_button_comment);

							// One listener serves both buttons and branches on the view id. Each
							// branch shows the overlay, counts the tap, records the form type and
							// the previous position, then asks the server. Type 2 leads to the
							// discussion dialog and type 1 to the comment popup.
							View.OnClickListener listner = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.personal_order_comment_button_order:
										loadLayout.setVisibility(View.VISIBLE);
										loadingBar.setVisibility(View.VISIBLE);
										clickCount++;
										// clickLast keeps the prior form type so the show methods
										// can tell when the user switched forms.
										clickLast = clickNow;
										clickNow = false;
										positioOrderTemporay = positionOrderNow;
										positionOrderNow = position;
										checkDiscussOrComment(2,
												product, positionOrderNow);
										break;
									case R.id.personal_order_comment_button_comment:
										loadLayout.setVisibility(View.VISIBLE);
										loadingBar.setVisibility(View.VISIBLE);
										clickCount++;
										clickLast = clickNow;
										clickNow = true;
										positionTemporay = positionNow;
										positionNow = position;
										checkDiscussOrComment(1,
												product, positionNow);
										break;
									}
								}
							};
							commentButton.setOnClickListener(listner);
							discussButton.setOnClickListener(listner);
						}
						return view;
					}
				};
				return comment_adapter;
			}
		};
		next.showPageOne();
	}

	/**
	 * Runs only for the first pending tap. Asks the controller whether this product may get a
	 * comment (type 1) or a discussion (type 2). A true "flag" opens the matching form; anything
	 * else shows a type-specific notice, and posting that notice resets clickCount.
	 */
	private void checkDiscussOrComment(final int type,
			final Product product, final int position) {
		if (clickCount == 1) {
			personalController.queryLimitDiscussOrComment(type,
					product, new PersonalController.PersonalListener() {

						@Override
						public void onFinish(final JSONObjectProxy json) {
							// Skips all work once the activity is gone, since the reply can arrive
							// after the page has closed.
							if (mMyActivity != null
									&& mMyActivity.getActivity() != null) {
								mMyActivity.post(new Runnable() {
									@Override
									public void run() {
										loadLayout.setVisibility(View.GONE);
									}
								});
								if (null != json) {
									Boolean	mBoolean = true;
									// getBooleanOrNull yields null for an absent key, and
									// Boolean.TRUE.equals treats that null as a refusal.
									if (Boolean.TRUE.equals(json.getBooleanOrNull("flag"))) {
										if (type == 1) {
											mMyActivity.post(new Runnable() {
												@Override
												public void run() {
													showCommentPopupWindow(
															product,
															position);
												}
											});
										}
										if (type == 2) {

											mMyActivity.post(new Runnable() {
												@Override
												public void run() {
													showDiscussDialog(product,
															position);
												}
											});
										}
									} else {
										final DialogController dialogcontroller = new DialogController() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										};
										if (type == 1) {
											dialogcontroller
													.setTitle(mContext
															.getString(R.string.alert_hint_comment_title));
											dialogcontroller
													.setMessage(mContext
															.getString(R.string.alert_comment_hint_message));
										}
										if (type == 2) {
											dialogcontroller
													.setTitle(mContext
															.getString(R.string.alert_hint_discuss_title));
											dialogcontroller
													.setMessage(mContext
															.getString(R.string.alert_discuss_hint_message));
										}
										dialogcontroller
												.setPositiveButton(mContext
														.getString(R.string.ok));
										dialogcontroller.init(mMyActivity
												.getActivity());
										mMyActivity.post(new Runnable() {
											@Override
											public void run() {
												dialogcontroller.show();
												clickCount = 0;
											}
										});
									}
								}
							}
						}

						@Override
						public void onError() {
							mMyActivity.post(new Runnable() {
								@Override
								public void run() {
									loadLayout.setVisibility(View.GONE);
									clickCount = 0;
								}
							});
						}
					});
		}
	}

	/**
	 * Fills the shared popup with the comment form for one product and wires its submit button.
	 * position is the row just tapped and equals positionNow. Dismissing the popup in any way
	 * resets clickCount.
	 */
	private void showCommentPopupWindow(final Product product, int position) {
		// 换了商品或从晒单切换过来时重新加载布局
		if (position != positionTemporay || clickLast != clickNow) {
			commentView = InflateUtil.inflate(
					R.layout.personal_comment_layout, null);
		}

		final View viewMian = commentView
				.findViewById(R.id.personal_comment_layout);
		final View loadingCommentLayout = commentView
				.findViewById(R.id.personal_comment_submit_button_layout);

		final Button commentSubmit = (Button) commentView
				.findViewById(R.id.personal_comment_submit);
		final EditText titleView = (EditText) commentView
				.findViewById(R.id.personal_comment_title_editext);
		final EditText goodView = (EditText) commentView
				.findViewById(R.id.personal_comment_good_content);
		TextView goodLabelView = (TextView) commentView
				.findViewById(R.id.personal_comment_good);
		final EditText badView = (EditText) commentView
				.findViewById(R.id.personal_comment_bad_content);
		TextView badLableView = (TextView) commentView
				.findViewById(R.id.personal_comment_bad);
		final EditText contentView = (EditText) commentView
				.findViewById(R.id.personal_comment_use_experience);
		final RatingBar ratingView = (RatingBar) commentView
				.findViewById(R.id.personal_comment_grade_star);

		// Books hide the pros and cons fields; the values submitted for them become fixed hint
		// strings instead.
		if (product.isBook()) {
			goodView.setVisibility(View.GONE);
			goodLabelView.setVisibility(View.GONE);
			badView.setVisibility(View.GONE);
			badLableView.setVisibility(View.GONE);
		}
		// The popup is refilled with this form's view each time before it is shown.
		final DiscussAndCommentPopupWindow commentPopupWindow = DiscussAndCommentPopupWindow
				.getInstance();
		commentPopupWindow.updatePopupWindow(commentView,
				mDiscussCommentView, viewMian);
		commentPopupWindow.show();
		commentPopupWindow.setListner(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				clickCount = 0;
			}
		});
		commentSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title = titleView.getText().toString().trim();
				good = goodView.getText().toString();
				bad = badView.getText().toString();
				content = contentView.getText().toString();
				// Progress is halved and odd values are rounded up: progress 7 gives 7/2 + 1 = 4,
				// and progress 6 gives 3.
				if (ratingView.getProgress() % 2 == 0) {
					rating = ratingView.getProgress() / 2;
				} else {
					rating = (ratingView.getProgress() / 2) + 1;
				}

				// checkComment shows its own toast on failure and may fill empty fields with
				// defaults, so the values sent below are read only after it returns.
				if (checkComment(commentView, product)) {

					loadingCommentLayout.setVisibility(View.VISIBLE);
					// Submit stays unclickable until a reply or an error arrives, which blocks
					// duplicate posts.
					commentSubmit.setClickable(false);

					JSONObjectProxy json = new JSONObjectProxy();
					try {
						// All values are sent as strings; the id and the score are turned into
						// text by concatenation.
						json.put("wareId", "" + product.getId());
						json.put("title", title);
						json.put("score", "" + rating);

						if (product.isBook()) {
							json.put("prop", mContext
									.getString(R.string.comment_good_hint));
							json.put("cons", mContext
									.getString(R.string.comment_bad_hint));
						} else {
							json.put("prop", good);
							json.put("cons", bad);
						}

						json.put("content", content);
						// 评价类型
						json.put("type", "Product");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					personalController.submitMyComment(json,
							new PersonalController.PersonalListener() {

								@Override
								public void onFinish(JSONObjectProxy json) {
									// Success needs a true "flag". Both outcomes show a toast and
									// close the popup, and on success clickCount is reset by the
									// dismiss listener.
									Boolean flag = json
											.getBooleanOrNull("flag");
									String saveComment = json
											.getStringOrNull("saveComment");
									if (flag != null && flag) {
										JDToast.toastOnUIThread(
												mContext,
												mContext.getResources()
														.getString(
																R.string.send_success),
												Toast.LENGTH_SHORT);
										mMyActivity.post(new Runnable() {
											@Override
											public void run() {
												loadingCommentLayout
														.setVisibility(View.GONE);
												commentSubmit
														.setClickable(true);
												commentPopupWindow.dismiss();
											}
										});
									} else {
										// On a refused save the popup also closes, and clickCount
										// is reset directly.
										JDToast.toastOnUIThread(
												mContext,
												mContext.getResources()
														.getString(
																R.string.send_failed),
												Toast.LENGTH_SHORT);
										mMyActivity.post(new Runnable() {
											@Override
											public void run() {
												commentSubmit
														.setClickable(true);
												loadingCommentLayout
														.setVisibility(View.GONE);
												commentPopupWindow.dismiss();
												clickCount = 0;
											}
										});
									}
								}

								@Override
								public void onError() {
									// A network error keeps the popup open so the typed text
									// survives, and it re-enables submit.
									mMyActivity.post(new Runnable() {
										@Override
										public void run() {
											loadingCommentLayout
													.setVisibility(View.GONE);
											JDToast.toast(
													mContext,
													R.string.alert_message_poor_network,
													Toast.LENGTH_LONG);
											commentSubmit.setClickable(true);
											clickCount = 0;
										}
									});
								}
							});
				} else {
					return;
				}
			}
		});
	}

	private void changedGallerySize() {
	}

	/**
	 * Opens the discussion form: a title, a text and a grid of chosen photos, each of which can be
	 * removed by tapping it. The image adapter is rebuilt on every call over imageList;
	 * onActivityResult refreshes it through the imageAdapter field.
	 */
	private void showDiscussDialog(final Product product, final int position) {
		// 换了商品或从评价切换过来时清空图片并重新加载布局
		if (position != positioOrderTemporay || clickLast != clickNow) {
			imageList.clear();
			orderView = InflateUtil.inflate(
					R.layout.personal_order_layout, null);
		}

		final View viewMainDiscuss = orderView
				.findViewById(R.id.personal_discuss_layout);
		final View loadingDiscussLayout = orderView
				.findViewById(R.id.personal_order_submit_button_layout);
		final TextView titleViewEditText = (TextView) orderView
				.findViewById(R.id.personal_order_title_editext);
		final TextView contentViewEditText = (TextView) orderView
				.findViewById(R.id.personal_order_content_editext);

		gallery = (GridView) orderView
				.findViewById(R.id.personal_order_image_gallery);

		Button takeImage = (Button) orderView
				.findViewById(R.id.personal_order_take_photo);

		final Button submit = (Button) orderView
				.findViewById(R.id.personal_order_submit);

		// Empty key and id arrays mean the base adapter binds nothing, so getView sets each
		// photo's drawable itself.
		imageAdapter = new MySimpleAdapter(mMyActivity, imageList,
				R.layout.personal_discuss_image_item, new String[] {}
				, new int[] {}) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView image = (ImageView) view
						.findViewById(R.id.personal_discuss_image);
				Log.d(TAG, " -->> position: " + position);

				Log.d(TAG, " -->> getItem(position): " + getItem(position));

				DiscussImage discuss = (DiscussImage) getItem(position);

				if (null != discuss) {
					image.setImageDrawable(discuss.getPicture());
					image.invalidate();
				}
				return view;
			}
		};
		// The adapter is attached in a posted task, so it takes effect after this method returns.
		mMyActivity.post(new Runnable() {

			@Override
			public void run() {
				gallery.setAdapter(imageAdapter);
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a photo asks for confirmation. The positive button removes that exact
				// object from imageList and refreshes the grid.
				final DiscussImage discussImage = (DiscussImage) ((Adapter) parent
						.getAdapter()).getItem(position);
				final DialogController dialogController = new DialogController() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							imageList.remove(discussImage);
							imageAdapter.notifyDataSetChanged();
							changedGallerySize();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				};
				dialogController.setTitle(mContext.getString(R.string.prompt));
				dialogController.setMessage(mContext
						.getString(R.string.discuss_alert_hint));
				dialogController.setPositiveButton(mContext
						.getString(R.string.alert_comment_discuss_ok));
				dialogController.setNegativeButton(mContext
						.getString(R.string.cancel));
				dialogController.init(mMyActivity.getActivity());
				mMyActivity.post(new Runnable() {

					@Override
					public void run() {
						dialogController.show();
					}
				});
			}
		});

		takeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// size > 2 caps the list at three photos: with three the toast shows, and with two
				// a third may still be added.
				if (imageList.size() > 2) {
					JDToast.toast(mContext,
							R.string.alert_discuss_image_message,
							Toast.LENGTH_LONG);
					return;
				} else {
					showTakePictureDialog();
				}

			}
		});
		final DiscussAndCommentPopupWindow discussPopupWindow = DiscussAndCommentPopupWindow
				.getInstance();
		discussPopupWindow.updatePopupWindow(orderView,
				mDiscussCommentView, viewMainDiscuss);
		discussPopupWindow.show();
		// Any dismissal resets clickCount so the row buttons work again.
		discussPopupWindow.setListner(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				clickCount = 0;
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title = titleViewEditText.getText().toString().trim();
				content = contentViewEditText.getText().toString().trim();
				// checkDiscuss reads the title and content just set, together with the adapter's
				// count of photos.
				if (checkDiscuss()) {

					loadingDiscussLayout.setVisibility(View.VISIBLE);
					submit.setClickable(false);
					JSONArray array = new JSONArray();
					// Each photo is reopened from its Uri, decoded at half width and height
					// (inSampleSize 2), turned by its stored rotation, scaled, compressed to JPEG
					// and Base64-encoded into array. Any exception drops only that photo, and the
					// others are still sent.
					for (DiscussImage image : imageList) {
						FileInputStream stream = null;

						try {
							stream = (FileInputStream) mContext
									.getContentResolver().openInputStream(
											image.getPath());
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 2;
							Bitmap bitmap = BitmapFactory.decodeStream(stream,
									null, options);
							int mRotate = image.getRotate();
							if (mRotate != 0) {
								Matrix matrix = new Matrix();
								matrix.setRotate(mRotate);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(), bitmap.getHeight(),
										matrix, true);
							}
							// The finally block covers paths where an exception skips this close.
							if (stream != null) {
								stream.close();
							}
							Bitmap sizeBitmap;
							// A property value that parseFloat cannot read throws here, which
							// drops the photo.
							float newWidth = Float.parseFloat(Configuration
									.getProperty("discussUploadImageWidth"));
							float newHeight = Float.parseFloat(Configuration
									.getProperty("discussUploadImageHeight"));

							// Scales so the longer side meets its limit: wider images fit
							// newWidth, others fit newHeight. For a 1600x1200 bitmap with limits
							// 800 and 600, scale = 800/1600 = 0.5, giving 800x600. A 1200x1600
							// bitmap uses 600/1600 = 0.375, giving 450x600. A limit of 0 or less
							// keeps the decoded size.
							if (0 < newWidth && 0 < newHeight) {
								int w = bitmap.getWidth();
								int h = bitmap.getHeight();
								float wscale = newWidth / w;
								float hscale = newHeight / h;
								float scale = wscale;
								if (w > h) {
									scale = wscale;
								} else {
									scale = hscale;
								}
								w = Math.round(w * scale);
								h = Math.round(h * scale);
								sizeBitmap = Bitmap.createScaledBitmap(bitmap,
										w, h, false);
								// The unscaled bitmap is freed once the scaled copy exists.
								bitmap.recycle();
							} else {
								sizeBitmap = bitmap;
							}
							// Compression quality comes from configuration and must be an integer
							// from 0 to 100 for Bitmap.compress.
							int quality = Integer.parseInt(Configuration
									.getProperty("discussUploadImageQuality"));
							// 以JPG格式写入缓存
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							sizeBitmap.compress(Bitmap.CompressFormat.JPEG,
									quality, baos);
							sizeBitmap.recycle();
							byte[] bytes = baos.toByteArray();

							// 转为Base64
							String code = Base64.encodeBytes(bytes);
							array.put(code);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					JSONObjectProxy json = new JSONObjectProxy();

					// Unlike the comment, this request goes through HttpSetting and carries the
					// order id and type "2" alongside the encoded images.
					HttpSetting setting = new HttpSetting();
					setting.putJsonParam("wareId", "" + product.getId());
					setting.putJsonParam("title", title);
					setting.putJsonParam("content", content);
					setting.putJsonParam("imgArray", array);
					setting.putJsonParam("orderId",
							product.getOrderId());
					setting.putJsonParam("type", "2");

					personalController.submitMyDiscuss(setting,
							new PersonalController.PersonalListener() {

								@Override
								public void onFinish(JSONObjectProxy json) {
									if (null == json) {
										return;
									} else {
										Boolean flag = json
												.getBooleanOrNull("flag");
										String saveComment = json
												.getStringOrNull("saveComment");
										// Success and refusal both close the popup, and clickCount
										// is then reset by the dismiss listener.
										if (flag != null && flag) {
											JDToast.toastOnUIThread(
													mContext,
													mContext.getResources()
															.getString(
																	R.string.send_success),
													Toast.LENGTH_SHORT);
											mMyActivity.post(new Runnable() {
												@Override
												public void run() {
													submit.setClickable(true);
													loadingDiscussLayout
															.setVisibility(View.GONE);
													discussPopupWindow
															.dismiss();
												}
											});
										} else {
											JDToast.toastOnUIThread(
													mContext,
													mContext.getResources()
															.getString(
																	R.string.send_failed),
													Toast.LENGTH_SHORT);
											mMyActivity.post(new Runnable() {
												@Override
												public void run() {
													submit.setClickable(true);
													loadingDiscussLayout
															.setVisibility(View.GONE);
													discussPopupWindow
															.dismiss();
												}
											});
										}
									}
								}

								@Override
								public void onError() {
									mMyActivity.post(new Runnable() {
										@Override
										public void run() {
											JDToast.toast(
													mContext,
													R.string.alert_message_poor_network,
													Toast.LENGTH_LONG);
											submit.setClickable(true);
											loadingDiscussLayout
													.setVisibility(View.GONE);
											clickCount = 0;
										}
									});
								}
							});
				} else {
					return;
				}
			}
		});
	}

	/**
	 * Lists the photo sources the user may pick; the "photoShut" setting removes the camera entry.
	 * The choice is matched by its label text rather than its index, because the list length
	 * varies.
	 */
	private void showTakePictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mMyActivity.getActivity());
		builder.setTitle(R.string.alert_camera_choose);

		final String[] s;
		if (Configuration.getBooleanProperty("photoShut", false)) {
			String[] camera = { mContext
					.getString(R.string.new_discuss_from_photos), };
			s = camera;
		} else {
			String[] camera = {
					mContext.getString(R.string.new_discuss_from_camera),
					mContext.getString(R.string.new_discuss_from_photos) };
			s = camera;
		}
		builder.setItems(s, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String sele = s[which];
				if (sele.equals(mContext
						.getString(R.string.new_discuss_from_camera))) {
					getFromCamera();
				} else if (sele.equals(mContext
						.getString(R.string.new_discuss_from_photos))) {
					getFromLocal();
				}
			}
		});
		builder.show();
	}

	/**
	 * Needs external storage. The camera writes to a new file in the storage root, named by the
	 * current time in milliseconds, and its Uri is kept in uri for onActivityResult. The listener
	 * is added just before launch so the result reaches this object; without a card a notice is
	 * shown instead.
	 */
	private void getFromCamera() {
		if (CommonUtil.checkSDcard()) {
			Log.d(TAG, " -->> SDcard正常 ");
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			File out = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".jpg");
			uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			mContext.addOnActivityResultListeners(this);
			mContext.startActivityForResult(intent, TAKE_PICTURE);
		} else {
			final DialogController dialogController = new DialogController() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			dialogController.setTitle(mContext
					.getString(R.string.discuss_camera_hint_title));
			dialogController.setMessage(mContext
					.getString(R.string.discuss_camera_hint_message));
			dialogController.setPositiveButton(mContext
					.getString(R.string.alert_comment_discuss_ok));
			dialogController.init(mMyActivity.getActivity());
			mMyActivity.post(new Runnable() {

				@Override
				public void run() {
					dialogController.show();
				}
			});
		}
	}

	/**
	 * Opens any openable image source; the chosen Uri comes back in the data of the result intent.
	 */
	private void getFromLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		mContext.addOnActivityResultListeners(this);
		mContext.startActivityForResult(intent, SCAN_PICTURE);
	}

	/**
	 * Checks in order and stops at the first failure with its toast: at least one photo, a title
	 * of 4 to 50 characters, and content of 5 to 200. Unlike checkComment it fills in no defaults,
	 * so blank content fails.
	 */
	private boolean checkDiscuss() {

		boolean checkFlag = true;

		if (imageAdapter.getCount() < 1) {
			JDToast.toast(mContext,
					(String) mContext.getText(R.string.discuss_camera_hint),
					Toast.LENGTH_SHORT);
			checkFlag = false;
		} else if (TextUtils.isEmpty(title) || title.length() < 4
				|| title.length() > 50) {
			JDToast.toast(mContext, R.string.comment_title_alert,
					Toast.LENGTH_SHORT);
			checkFlag = false;
		} else if (TextUtils.isEmpty(content) || content.length() < 5
				|| content.length() > 200) {
			JDToast.toast(mContext, R.string.comment_content_alert,
					Toast.LENGTH_SHORT);
			checkFlag = false;
		}
		return checkFlag;
	}

	/**
	 * Validates the comment form in order and returns false after the first failing toast. The
	 * title must be 4 to 20 characters. For books the content must be 10 to 2000. For other
	 * products, empty content, good or bad first become default strings, then content must be 5 to
	 * 200 characters and good and bad 5 to 100. The view parameter is not read.
	 */
	private boolean checkComment(View view, Product product) {

		boolean checkFlag = false;
		if (TextUtils.isEmpty(title) || title.length() < 4 || title.length() > 20) {
			JDToast.toast(mContext, R.string.comment_title_alert,
					Toast.LENGTH_SHORT);
		} else {
			if (product.isBook()) {
				if (TextUtils.isEmpty(content) || content.length() < 10
						|| content.length() > 2000) {
					JDToast.toast(mContext,
							R.string.comment_content_book_alert,
							Toast.LENGTH_SHORT);
					return checkFlag;
				}
			} else {
				if (TextUtils.isEmpty(content)) {
					content = mMyActivity.getActivity().getResources()
							.getString(R.string.comment_using_feeling);
				}
				// The default text must itself be 5 to 200 characters long, or an empty field
				// still fails here.
				if (TextUtils.isEmpty(content) || content.length() < 5
						|| content.length() > 200) {
					JDToast.toast(mContext, R.string.comment_content_alert,
							Toast.LENGTH_SHORT);
					return checkFlag;
				}
			}

			if (!product.isBook()) {
				if (TextUtils.isEmpty(good)) {
					good = mMyActivity.getActivity().getResources()
							.getString(R.string.comment_good_hint);
				}
				if (TextUtils.isEmpty(good) || good.length() < 5
						|| good.length() > 100) {
					JDToast.toast(mContext, R.string.comment_good_alert,
							Toast.LENGTH_SHORT);
					return checkFlag;
				} else {
					if (TextUtils.isEmpty(bad)) {
						bad = mMyActivity.getActivity().getResources()
								.getString(R.string.comment_bad_hint);
					}
					if (TextUtils.isEmpty(bad) || bad.length() < 5
							|| bad.length() > 100) {
						JDToast.toast(mContext, R.string.comment_bad_alert,
								Toast.LENGTH_SHORT);
						return checkFlag;
					}
				}
			}

			checkFlag = true;
		}
		return checkFlag;
	}

	/**
	 * Returns the live list, not a copy; the discussion adapter and the submit loop both read it.
	 */
	public ArrayList<DiscussImage> getImageList() {
		return imageList;
	}

	/**
	 * The discussion adapter wraps whatever list this field holds when showDiscussDialog runs.
	 */
	public void setImageList(ArrayList<DiscussImage> imageList) {
		this.imageList = imageList;
	}

	public MySimpleAdapter getImageAdapter() {
		return imageAdapter;
	}

	public void setImageAdapter(MySimpleAdapter imageAdapter) {
		this.imageAdapter = imageAdapter;
	}

	public GridView getGallery() {
		return gallery;
	}

	public void setGallery(GridView gallery) {
		this.gallery = gallery;
	}

	/**
	 * Handles only RESULT_OK (-1). For either request code, a Uri in the result replaces the
	 * stored one, and DiscussImage.createDiscussImage builds the photo. A null photo shows the
	 * rule_not_right toast and returns early with the listener still registered. Otherwise the
	 * photo is appended in a posted task, the grid is refreshed, and this listener is removed.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == -1) {
			DiscussImage discussImage = null;
			if (requestCode == TAKE_PICTURE) {
				// A camera given EXTRA_OUTPUT may return no data, so uri then keeps the file set
				// in getFromCamera.
				if (null != data && null != data.getData()) {
					uri = data.getData();
				}
				Log.d(TAG, " -->> Uri：" + uri);
				discussImage = DiscussImage.createDiscussImage(mContext, uri);
				if (null == discussImage) {
					JDToast.toast(mContext, mContext.getResources().getString(R.string.rule_not_right), Toast.LENGTH_SHORT);
					return true;
				}
			}
			if (requestCode == SCAN_PICTURE) {
				if (null != data && null != data.getData()) {
					uri = data.getData();
				}
				Log.d(TAG, " -->> data：" + data);
				Log.d(TAG, " -->> Uri：" + uri);
				discussImage = DiscussImage.createDiscussImage(mContext, uri);
				Log.d(TAG, " -->> 图片discussImage：" + discussImage);
				if (null == discussImage) {
					JDToast.toast(mContext, mContext.getResources().getString(R.string.rule_not_right), Toast.LENGTH_SHORT);
					return true;
				}
			}
			final DiscussImage discussImage2 = discussImage;
			mMyActivity.post(new Runnable() {

				@Override
				public void run() {
					imageList.add(discussImage2);
					Log.d(TAG, " -->> 图片：" + discussImage2 + "");

					Log.d(TAG, " -->> 图片队列：" + imageList + "");
					imageAdapter.notifyDataSetChanged();
					changedGallerySize();
				}
			});
			mContext.removeOnActivityResultListeners(this);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Root view built in initView; null until initView runs.
	 */
	public View getView() {
		return mDiscussCommentView;
	}
}
