/*
 * Lists the six tournament stages, each with a fixed int from 0 to 5. It maps a stage to a model
 * string from Constant, to a localized display string, and back from a model string. The switches
 * work on the int value.
 */
package com.nortevel.aigo.worldcup2014.object;

import android.content.Context;

import com.nortevel.aigo.worldcup2014.Constant;
import com.nortevel.aigo.worldcup2014.R;

public enum StageEnum {

	/**
	 * The int values drive both switches, so changing a number changes which strings a stage
	 * produces.
	 */
	GROUP_STAGE(0), SECOND_STAGE(1), QUARTER_FINAL(2), SEMI_FINAL(3), THIRD_PLACE(
			4), FINAL(5);

	private int value;

	private StageEnum(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/**
	 * Values 0 to 5 map to the matching Constant stage string. The default branch returns the
	 * final stage string.
	 */
	public String toModelString() {
		String modelString = "";
		switch (value) {
		case 0:
			modelString = Constant.STAGE_GROUP;
			break;
		case 1:
			modelString = Constant.STAGE_SECOND;
			break;
		case 2:
			modelString = Constant.STAGE_QUARTER_FINAL;
			break;
		case 3:
			modelString = Constant.STAGE_SEMI_FINAL;
			break;
		case 4:
			modelString = Constant.STAGE_THIRD_PLACE;
			break;
		case 5:
			modelString = Constant.STAGE_FINAL;
			break;
		default:
			modelString = Constant.STAGE_FINAL;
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

	/**
	 * The comparisons run in order and ignore case. An unmatched name returns null, and a null
	 * stageName throws a NullPointerException.
	 */
	public static StageEnum fromString(String stageName) {
		return stageName.equalsIgnoreCase(Constant.STAGE_GROUP) ? GROUP_STAGE
				: stageName.equalsIgnoreCase(Constant.STAGE_SECOND) ? SECOND_STAGE
						: stageName.equalsIgnoreCase(Constant.STAGE_QUARTER_FINAL) ? QUARTER_FINAL
								: stageName.equalsIgnoreCase(Constant.STAGE_SEMI_FINAL) ? SEMI_FINAL
										: stageName
												.equalsIgnoreCase(Constant.STAGE_THIRD_PLACE) ? THIRD_PLACE
												: stageName
														.equalsIgnoreCase(Constant.STAGE_FINAL) ? FINAL
														: null;
	}
}
