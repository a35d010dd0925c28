/*
 * Mutable holder for one call's direction, current and previous state and number, plus helpers
 * that render the codes as text. Telephony keeps one instance under its lock and passes copies
 * made by the copy constructor to CallManager; -1 in any int field means not yet set.
 */
package com.zenriro.sfcti.android.telephony;

public class TelephonyState {
  private String number;
  /**
   * direction is 1 for incoming and 2 for outgoing, matching directionToString; state and
   * prevState use the constants below.
   */
  private int direction, state, prevState;

  /**
   * Copies every field, so later changes to the original do not show in the copy.
   */
  TelephonyState(TelephonyState singletonState) {
    this.direction = singletonState.direction;
    this.state = singletonState.state;
    this.prevState = singletonState.prevState;
    this.number = singletonState.number;
  }
  TelephonyState() {
    direction = -1;
    state = -1;
    prevState = -1;
    number = null;
  }
  public void setDirection(int direction) {
    this.direction = direction;
  }
  /**
   * Keeps the old value in prevState; for example, state 3 followed by setState(1) gives state 1
   * and prevState 3.
   */
  public void setState(int state) {
    this.prevState = this.state;
    this.state = state;
  }
  /**
   * Changes only state, so prevState keeps the value from the last setState call.
   */
  public void setStateSilently(int state) {
    this.state = state;
  }
  public int getState() {
    return state;
  }
  public void setNumber(String number) {
    this.number = number;
  }
  public String getNumber() {
    return this.number;
  }

  public static String directionToString(int direction) {
    switch (direction) {
      case 1:
        return "incoming";
      case 2:
        return "outgoing";
      default:
        return "unknown: " + direction;
    }
  }

  public static final int IDLE = 1, DIALING = 2, RINGING = 3, CONNECTED = 4;
  public static String stateToString(int state) {
    switch (state) {
      case IDLE:
        return "idle";
      case DIALING:
        return "dialing";
      case RINGING:
        return "ringing";
      case CONNECTED:
        return "connected";
      default:
        return "unknown: " + state;
    }
  }

  @Override
  public String toString() {
    return "TelephonyState {state: " + stateToString(state) + " prevState: " + stateToString(prevState) + " direction: " + directionToString(direction) + " number: " + number + "}";
  }
}
