// Stand-in for the maker's network library com.sytadex.utils.net, which can't be had here:
// only the members this project calls, written from its callers.
package com.sytadex.utils.net.response;

/**
 * What an operator made of an answer: its type and the object itself.
 */
public interface IResponse {
	int getResponseType();

	Object getResponse();
}
