/*
 * Fills the home tab of the root screen with the device's balance, earn rate, agent status and
 * redemption pickers, choosing layout and picker behavior by the device's reward mode.
 * showHomeView swaps in the layout for that mode first, and only then looks up widgets, so every
 * later findViewById depends on it. In single-operator airtime mode only the product spinner is
 * filled, from the first catalog retailer; otherwise a retailer spinner drives the product
 * spinner. Choices are written to the activity through setCurrentRetailer and
 * setCurrentRetailerProduct, and position 0 of each spinner is a prompt that sets null.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;

import java.util.List;

public class EMCoreRootView extends EMCoreRootViewAbstract {

	public EMCoreRootView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	public void showHomeView() {
		// setContentView replaces the whole view tree, so the widgets looked up below only exist
		// after this call.
		setStatusLayoutDefault();
		setAgentStatusText();
		((TextView) activity.findViewById(R.id.balance_in_currency))
				.setText(activity.getUserDevice().getBalanceInCurrency());
		((TextView) activity.findViewById(R.id.earn_rate)).setText(activity
				.getUserDevice().getCurrencyPerDay()
				+ " "
				+ activity.getResources()
						.getString(R.string.meter_points_per_day));
		setRedemptionSpinnersDefault();
	}

	// reward mode 1: airtime, 2: airtime with multiple operators, otherwise gift cards
	protected void setStatusLayoutDefault() {
		int rewardModeInt = activity.getUserDevice().getRewardModeInt();
		if (rewardModeInt == EMRewardMode.REWARD_MODE_AT) {
			activity.setContentView(R.layout.status_layout_at);

		} else if (rewardModeInt == EMRewardMode.REWARD_MODE_AT_MULTI) {
			activity.setContentView(R.layout.status_layout_at_multi);
		} else {
			activity.setContentView(R.layout.status_layout);
		}
	}

	/**
	 * Airtime mode with a non-empty catalog fixes the current retailer to the first entry and
	 * fills only the product spinner. Every other case, including airtime with a null or empty
	 * catalog, rebuilds both spinners through resetSpinners.
	 */
	protected void setRedemptionSpinnersDefault() {
		int rewardModeInt = activity.getUserDevice().getRewardModeInt();
		List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();
		if (rewardModeInt == EMRewardMode.REWARD_MODE_AT
				&& catalog != null && !catalog.isEmpty()) {
			activity.setCurrentRetailer(catalog.get(0)); // there is only one
															// operator
			updateOperatorProductsSpinner();
		} else {
			// A NullPointerException from resetSpinners, for example when the current layout has
			// no spinner for findViewById to find, is dropped so showHomeView still returns
			// normally.
			try {
				resetSpinners();
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * Clears the current retailer, then fills the retailer spinner with a mode-specific prompt
	 * followed by one name per retailer in catalog order, so spinner position p maps to catalog
	 * index p - 1. The product spinner is rebuilt last and, with no retailer chosen, holds only
	 * its prompt.
	 */
	protected void resetSpinners() {
		activity.setCurrentRetailer(null);

		Spinner retailerSpinner = (Spinner) activity
				.findViewById(R.id.retailer_spinner);
		ArrayAdapter<String> retailerSpinnerAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_spinner_item);
		retailerSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		retailerSpinner.setAdapter(retailerSpinnerAdapter);
		List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();
		int rewardModeInt = activity.getUserDevice().getRewardModeInt();

		if (rewardModeInt == EMRewardMode.REWARD_MODE_AT) {
			retailerSpinnerAdapter.add(activity
					.getString(R.string.choose_gift_card_at));
		} else if (rewardModeInt == EMRewardMode.REWARD_MODE_AT_MULTI) {
			retailerSpinnerAdapter.add(activity
					.getString(R.string.choose_gift_card_at_multi));
		} else {
			retailerSpinnerAdapter.add(activity
					.getString(R.string.choose_gift_card));
		}

		if (catalog != null && catalog.size() > 0) {
			for (int i = 0; i < catalog.size(); i++) {
				EMTRetailer retailer = catalog.get(i);
				retailerSpinnerAdapter.add(retailer.retailerName);
			}
		}

		retailerSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Position 0 is the prompt and selects no retailer; position 3 picks
						// catalog.get(2). The catalog is read again at selection time, so it must
						// still be in the order the spinner was filled with.
						if (pos == 0) {
							activity.setCurrentRetailer(null);
						} else {
							int retailerIdx = pos - 1;
								
							List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();
							activity.setCurrentRetailer(catalog.get(retailerIdx));
						}
						// Rebuilding on every selection keeps the product list matched to the
						// retailer just chosen.
						updateRetailerProductSpinner();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		updateRetailerProductSpinner();
	}

	/**
	 * Clearing the current product first keeps a product picked under an earlier retailer from
	 * staying selected once the list is replaced.
	 */
	private void updateRetailerProductSpinner() {
		activity.setCurrentRetailerProduct(null);

		Spinner retailerProductSpinner = (Spinner) activity
				.findViewById(R.id.product_spinner);

		ArrayAdapter<String> retailerProductSpinnerAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_spinner_item);
		retailerProductSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		retailerProductSpinner.setAdapter(retailerProductSpinnerAdapter);

		retailerProductSpinnerAdapter.add(activity.getResources().getString(
				R.string.choose_amount));

		if (activity.getCurrentRetailer() != null
				&& activity.getCurrentRetailer().retailerProducts != null
				&& activity.getCurrentRetailer().retailerProducts.size() > 0) {
			for (int i = 0; i < activity.getCurrentRetailer().retailerProducts
					.size(); i++) {
				EMTRetailerProduct retailerProduct = activity
						.getCurrentRetailer().retailerProducts.get(i);
				// Price becomes whole points at 100 per dollar, rounded rather than cast because
				// the double can fall just short: "1.15" gives 114.99999999999999, which rounds to
				// 115 but casts to 114. A price that Double.parseDouble rejects throws
				// NumberFormatException out of this method.
				Double costInCurrency = (Double.parseDouble(retailerProduct.priceInDollars) * 100);
				int costInCurrencyInt = (int) Math.round(costInCurrency);
				// Denomination 5 and price "2.50" give "5 (250 Meter Points)", which becomes "$5
				// (250 Meter Points)" outside airtime mode.
				String amount = retailerProduct.denominationInDollars + " ("
						+ costInCurrencyInt + " Meter Points)";
				if (!activity.getUserDevice().isAirtimeMode()) {
					amount = "$" + amount;
				}

				retailerProductSpinnerAdapter.add(amount);
			}
		}

		retailerProductSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Position p selects product p - 1 of the retailer that is current when
						// the user picks.
						if (pos == 0) {
							activity.setCurrentRetailerProduct(null);
						} else {
							int retailerProductIdx = pos - 1;
							activity.setCurrentRetailerProduct(activity
									.getCurrentRetailer().retailerProducts
									.get(retailerProductIdx));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Fills the product spinner from the first catalog retailer with the same prompt and points
	 * calculation as the retailer product spinner, but with no dollar sign. It leaves the current
	 * retailer as it is; setRedemptionSpinnersDefault sets it before calling.
	 */
	public void updateOperatorProductsSpinner() {
		Spinner operatorProductSpinner = (Spinner) activity.findViewById(R.id.product_spinner);
		
		ArrayAdapter<String> operatorProductSpinnerAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_spinner_item);
		operatorProductSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operatorProductSpinner.setAdapter(operatorProductSpinnerAdapter);

		operatorProductSpinnerAdapter.add(activity.getResources().getString(
				R.string.choose_amount));

		List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();
		if (catalog != null && catalog.size() > 0) {

			EMTRetailer operator = catalog.get(0);

			if (operator != null && operator.retailerProducts != null && operator.retailerProducts.size() > 0) {
				for (int i = 0; i < operator.retailerProducts.size(); i++) {

					EMTRetailerProduct operatorProduct = operator.retailerProducts
							.get(i);

					Double costInCurrency = (Double
							.parseDouble(operatorProduct.priceInDollars) * 100);
					int costInCurrencyInt = (int) Math
							.round(costInCurrency);
					String amount = operatorProduct.denominationInDollars
							+ " " + "("
							+ costInCurrencyInt + " Meter Points)";
					

					operatorProductSpinnerAdapter.add(amount);
				}
			}
		}

		operatorProductSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// The product is looked up in the first catalog retailer as read at
						// selection time, not through getCurrentRetailer.
						if (pos == 0) {
							activity.setCurrentRetailerProduct(null);
						} else {
							int retailerProductIdx = pos - 1;
							List<EMTRetailer> catalog = activity.getUserDevice()
									.getCatalog();
							activity.setCurrentRetailerProduct(catalog.get(0).retailerProducts
									.get(retailerProductIdx));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * The label reads RUNNING exactly when getAgentStatus() equals "RUNNING" and STOPPED
	 * otherwise; a layout without active_status is left alone.
	 */
	protected void setAgentStatusText() {
		TextView agentStatusText = (TextView) activity
				.findViewById(R.id.active_status);
		if (agentStatusText != null) {
			if (activity.getUserDevice().isMeterRunning()) {
				if (activity.getAgentStatus().equals("RUNNING")) {
					agentStatusText.setText("RUNNING");
				} else {
					agentStatusText.setText("STOPPED");
				}
			} else {
				if (activity.getAgentStatus().equals("RUNNING")) {
					agentStatusText.setText("RUNNING");
				} else {
					agentStatusText.setText("STOPPED");
				}
			}
		}
	}
}
