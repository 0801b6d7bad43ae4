// Stand-in for the maker's model library, which can't be had: the ProbeSink's record of a request.
package com.welnomex.model;

import java.io.Serializable;

public class RequestRecord implements Serializable {
}
