package com.landicorp.lklB3;

import java.util.List;

/** Told when the band reports new health data: the kinds of record it has new, or today's step count. */
public interface HeathDataChangeListener {
	void onStepChange(int steps);

	void onHeathDataChange(List<HeathDataType> datas);
}
