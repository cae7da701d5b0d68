package com.elnoren.mobile.resource.ui;

/**
 * A recommended person's (talent's) page: his subscriptions, as HisSubscriptionFragment shows them
 * from the arguments "uid", "puid", "name" and "talentData".
 */
public class TalentFragment extends HisSubscriptionFragment {
}
