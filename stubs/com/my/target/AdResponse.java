// Stand-in for the myTarget SDK's AdResponse: the result of parsing an ad server answer.
package com.my.target;

public abstract class AdResponse {
}
