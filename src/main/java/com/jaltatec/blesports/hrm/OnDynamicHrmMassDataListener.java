package com.jaltatec.blesports.hrm;

/**
 * Heart-rate history recorded while following the heart rate (request 33): the watch sends it in the same
 * record scheme as the timed history, and it is saved the same way.
 */
public class OnDynamicHrmMassDataListener extends OnHrmIntervalMassDataListener {
}
