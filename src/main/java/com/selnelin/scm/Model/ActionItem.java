package com.selnelin.scm.Model;

// class for one action of a scenario; the detail screen lists actions as name and endpoint rows
public class ActionItem {
}
