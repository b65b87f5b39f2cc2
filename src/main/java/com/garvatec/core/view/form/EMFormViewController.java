package com.garvatec.core.view.form;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The View Controller for the Question Form.
 */
public class EMFormViewController {

	private EMFormWebView webSurvey;
	private EMCoreActivity activity;
	private EMTForm form;
	private int position = -1;
	private boolean started = false;
	private boolean readonlyElementsShown = false;
	private boolean hasWritable = false;
	List<EMTFormElement> readonlyElements;
	private String serverMethod;

	/**
	 * Default Constructor
	 * @param activity the activity class.
	 */
	public EMFormViewController(EMCoreActivity activity) {
		this.activity = activity;
	}

	/**
	 * Show the current step of the form.
	 */
	public void showView() {

		if (form != null) {
			if (!started) {
				started = true;
				for (EMTFormElement e : form.elements) {
					if (e.isReadonly()) {
						if (readonlyElements == null) {
							readonlyElements = new ArrayList<EMTFormElement>();
						}
						readonlyElements.add(e);
					} else if (e.isWritable()) {
						hasWritable = true;
						e.isEmptyFromServer = true;
					}
				}
			}

			//
			// - Show form page with all read-only elements.
			//
			if (readonlyElements != null && !readonlyElementsShown) {
				readonlyElementsShown = true;

				if (!hasWritable) {
					// - never show if no questions.
					showFormConfirmation();
				} else {
					// - show list with read-only elements (writable always shown too)
					showReadOnlyElements();
				}

				//
				// - Show next element with writable flag
				//
			} else {

				//
				// - Check for next element with writable (or isEmptyFromServer) flag
				//
				EMTFormElement nextElement = null;
				if (hasWritable) {
					while (position < form.elements.size() - 1) {
						position++;
						EMTFormElement e = form.elements.get(position);
						if (e.isWritable() || e.isEmptyFromServer) {
							nextElement = e;
							break;
						}
					}

					// - No writable element left.
					if (nextElement == null) {
						showFormConfirmation();
					} else {
						showNextElement();
					}
				} else {
					//
					// - Find URL elem for Web Surveys
					//
					if (form.find("url") != null) {
						showWebSurvey();
					} else {
						EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
					}
				}

			}
		} else {
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
			// No questions.
		}

	}

	/**
	 * @return the form.
	 */
	public EMTForm getForm() {
		return form;
	}

	/**
	 * @param form the form.
	 */
	public void setForm(EMTForm form) {
		this.form = form;
	}

	/**
	 * @return the position int.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return if we went back to a previous screen. if the web survey was active, nothing went back.
	 */
	public boolean goBack() {
		boolean webSurveyActive = false;
		if (webSurvey != null) {
			// -- ignore
			webSurveyActive = true;
		} else {
			// For skip logic, search for elements where "isEmptyFromServer == true"
			position--;
			while (position > 0) {
				if (!form.elements.get(position).isEmptyFromServer) {
					position--;
				} else {
					break;
				}
			}
			EMMasterUtil.hideKeyboard(activity);
		}
		return webSurveyActive;
	}

	/**
	 * Show the read-only elements.
	 */
	public void showReadOnlyElements() {
		EMFormReadOnlyView roView = new EMFormReadOnlyView(activity, this);
		roView.show();
	}

	/**
	 * Show the Web Survey.
	 */
	private void showWebSurvey() {
		webSurvey = new EMFormWebView(activity, form);
		webSurvey.show();
	}

	/**
	 * Show the view for the current element.
	 */
	public void showNextElement() {
		if (form.type != null && form.type.equals("WEB_FORM")) {
			showWebSurvey();
		} else {
			EMTFormElement element = form.elements.get(position);

			if (element.type.equals("CHECKBOX")) {
				EMFormCheckboxView v = new EMFormCheckboxView(activity, this, element);
				v.show();
			} else if (element.type.equals("RATING")) {
				EMFormRatingView v = new EMFormRatingView(activity, this, element);
				v.show();
			} else if (element.type.equals("DROPDOWN")) {
				EMFormDropdownView v = new EMFormDropdownView(activity, this, element);
				v.show();
			} else if (element.type.equals("TEXT")) {
				EMFormTextView v = new EMFormTextView(activity, this, element);
				v.show();
			}

		}
	}

	/**
	 * Set up the text label.
	 * @param layout the ViewGroup.
	 * @param element the EMTFormElement.
	 */
	public void setupLabel(ViewGroup layout, EMTFormElement element) {
		TextView textView = (TextView) layout.findViewById(R.id.form_element_label);
		textView.setText(Html.fromHtml(element.label));
	}

	/**
	 * Set up the next button.
	 * @param layout the ViewGroup.
	 */
	public void setupNextButton(ViewGroup layout) {
		Button button = (Button) layout.findViewById(R.id.form_button);
		button.setText(activity.getResources().getString(R.string.next));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextPressed();
			}
		});
	}

	/**
	 * Process the "next" button
	 */
	public void nextPressed() {
		try {
			form.elements.get(position).validate();
			EMMasterUtil.hideKeyboard(activity);
			showView();
		} catch (EMException e) {
			if (e.getMessage() == null) {
				EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
			} else {
				EMMasterUtil.showMessage(activity, e.getMessage());
			}
		}
	}
	
	/**
	 * Show the Form Confirmation.
	 */
	public void showFormConfirmation() {
		EMFormConfirmView confirmView = new EMFormConfirmView(activity, this);
		confirmView.show();
	}

	/**
	 * Set the server method euid.
	 * @param serverMethod the method euid.
	 */
	public void setServerMethod(String serverMethod) {
		this.serverMethod = serverMethod;
	}

	/**
	 * @return the server method.
	 */
	public String getServerMethod() {
		return serverMethod;
	}

}
