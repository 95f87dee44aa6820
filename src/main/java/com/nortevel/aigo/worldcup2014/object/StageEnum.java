package com.nortevel.aigo.worldcup2014.object;

import android.content.Context;

import com.nortevel.aigo.worldcup2014.R;

public enum StageEnum {

	GROUP_STAGE(0), SECOND_STAGE(1), QUARTER_FINAL(2), SEMI_FINAL(3), THIRD_PLACE(
			4), FINAL(5);

	private int value;

	private StageEnum(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	public String toModelString() {
		String modelString = "";
		// Strings must stay in step with fromString so a stage survives a round trip.
		switch (value) {
		case 0:
			modelString = "Group Stage";
			break;
		case 1:
			modelString = "Round of 16";
			break;
		case 2:
			modelString = "Quarter-finals";
			break;
		case 3:
			modelString = "Semi-finals";
			break;
		case 4:
			modelString = "Third place";
			break;
		case 5:
			modelString = "Final";
			break;
		// Unreachable for the declared constants; kept as a fallback to Final.
		default:
			modelString = "Final";
			break;
		}
		return modelString;
	}

	/**
	 * For showing on UI
	 * 
	 * @return String for stage enum
	 */
	public String toDisplayString(Context context) {
		String string = "";
		
		switch (value) {
		case 0:
			string = context.getString(R.string.txt_stage_group);
			break;
		case 1:
			string = context.getString(R.string.txt_stage_second);
			break;
		case 2:
			string = context.getString(R.string.txt_stage_quarter_final);
			break;
		case 3:
			string = context.getString(R.string.txt_stage_semi_final);
			break;
		case 4:
			string = context.getString(R.string.txt_stage_third_place);
			break;
		case 5:
			string = context.getString(R.string.txt_stage_final);
			break;
		default:
			string = context.getString(R.string.txt_stage_final);
			break;
		}
		
		return string;
	}

	public static StageEnum fromString(String stageName) {
		// Case-insensitive; an unknown name returns null and a null name throws.
		return stageName.equalsIgnoreCase("Group Stage") ? GROUP_STAGE
				: stageName.equalsIgnoreCase("Round of 16") ? SECOND_STAGE
						: stageName.equalsIgnoreCase("Quarter-finals") ? QUARTER_FINAL
								: stageName.equalsIgnoreCase("Semi-finals") ? SEMI_FINAL
										: stageName
												.equalsIgnoreCase("Third place") ? THIRD_PLACE
												: stageName
														.equalsIgnoreCase("Final") ? FINAL
														: null;
	}
}
