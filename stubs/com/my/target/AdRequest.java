// Stand-in for the myTarget SDK's AdRequest: the request whose answer is parsed.
package com.my.target;

public final class AdRequest {
}
