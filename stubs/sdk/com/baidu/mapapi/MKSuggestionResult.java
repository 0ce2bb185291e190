// Stand-in for the Baidu Map SDK: a result kind the app receives but never reads; the stand-in
// never produces one.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
