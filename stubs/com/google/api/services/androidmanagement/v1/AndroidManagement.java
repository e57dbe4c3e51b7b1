// Stand-in for the client class AndroidManagement of google-api-services-androidmanagement: the
// newest version served (v1-rev20211122-1.32.1) has no enrollmentTokens.get and .list, which the
// server calls. It replaces that one class (and its request classes) with the members the server
// calls, over the library's own AndroidManagementRequest, models and batch support; requests go to
// the root URL given to the Builder, as with the library.
package com.google.api.services.androidmanagement.v1;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.androidmanagement.v1.model.Command;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.Empty;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;
import com.google.api.services.androidmanagement.v1.model.ListEnrollmentTokensResponse;
import com.google.api.services.androidmanagement.v1.model.Operation;
import com.google.api.services.androidmanagement.v1.model.Policy;

/**
 * Unlike the library class, this stub has no public constructor that takes a transport, JSON
 * factory and initializer, so code outside this package gets a client only from the Builder. It
 * also lacks the library's static check that refuses to load with too old a google-api-client.
 */
public class AndroidManagement extends AbstractGoogleJsonClient {

    public static final String DEFAULT_ROOT_URL = "https://androidmanagement.googleapis.com/";
    public static final String DEFAULT_SERVICE_PATH = "";
    public static final String DEFAULT_BATCH_PATH = "batch";

    AndroidManagement(Builder builder) {
        super(builder);
    }

    public Enterprises enterprises() {
        return new Enterprises();
    }

    public class Enterprises {

        public Devices devices() {
            return new Devices();
        }

        public EnrollmentTokens enrollmentTokens() {
            return new EnrollmentTokens();
        }

        public Policies policies() {
            return new Policies();
        }

        public class Devices {
            public Get get(String name) throws java.io.IOException {
                return init(new Get(name));
            }

            public List list(String parent) throws java.io.IOException {
                return init(new List(parent));
            }

            public Patch patch(String name, Device content) throws java.io.IOException {
                return init(new Patch(name, content));
            }

            public Delete delete(String name) throws java.io.IOException {
                return init(new Delete(name));
            }

            public IssueCommand issueCommand(String name, Command content) throws java.io.IOException {
                return init(new IssueCommand(name, content));
            }

            public class Get extends AndroidManagementRequest<Device> {
                @Key private String name;

                /**
                 * The library's request constructors throw NullPointerException on a null name or
                 * parent and, unless pattern checks are suppressed, match it against the resource
                 * path pattern. Every request constructor in this stub stores the value unchecked,
                 * so a missing or malformed name or parent is not caught when the request is
                 * built.
                 */
                protected Get(String name) {
                    super(AndroidManagement.this, "GET", "v1/{+name}", null, Device.class);
                    this.name = name;
                }
            }

            public class List extends AndroidManagementRequest<ListDevicesResponse> {
                @Key private String parent;
                @Key private Integer pageSize;
                @Key private String pageToken;

                protected List(String parent) {
                    super(AndroidManagement.this, "GET", "v1/{+parent}/devices", null, ListDevicesResponse.class);
                    this.parent = parent;
                }

                public List setPageSize(Integer pageSize) {
                    this.pageSize = pageSize;
                    return this;
                }

                public List setPageToken(String pageToken) {
                    this.pageToken = pageToken;
                    return this;
                }
            }

            public class Patch extends AndroidManagementRequest<Device> {
                @Key private String name;
                @Key private String updateMask;

                protected Patch(String name, Device content) {
                    super(AndroidManagement.this, "PATCH", "v1/{+name}", content, Device.class);
                    this.name = name;
                }

                public Patch setUpdateMask(String updateMask) {
                    this.updateMask = updateMask;
                    return this;
                }
            }

            /**
             * Of the library's query parameters for deleting a device, only wipeReasonMessage is
             * kept here, so wipeDataFlags cannot be sent.
             */
            public class Delete extends AndroidManagementRequest<Empty> {
                @Key private String name;
                @Key private String wipeReasonMessage;

                protected Delete(String name) {
                    super(AndroidManagement.this, "DELETE", "v1/{+name}", null, Empty.class);
                    this.name = name;
                }

                public Delete setWipeReasonMessage(String wipeReasonMessage) {
                    this.wipeReasonMessage = wipeReasonMessage;
                    return this;
                }
            }

            public class IssueCommand extends AndroidManagementRequest<Operation> {
                @Key private String name;

                protected IssueCommand(String name, Command content) {
                    super(AndroidManagement.this, "POST", "v1/{+name}:issueCommand", content, Operation.class);
                    this.name = name;
                }
            }
        }

        public class EnrollmentTokens {
            public Create create(String parent, EnrollmentToken content) throws java.io.IOException {
                return init(new Create(parent, content));
            }

            public Get get(String name) throws java.io.IOException {
                return init(new Get(name));
            }

            public List list(String parent) throws java.io.IOException {
                return init(new List(parent));
            }

            public Delete delete(String name) throws java.io.IOException {
                return init(new Delete(name));
            }

            public class Create extends AndroidManagementRequest<EnrollmentToken> {
                @Key private String parent;

                protected Create(String parent, EnrollmentToken content) {
                    super(AndroidManagement.this, "POST", "v1/{+parent}/enrollmentTokens", content, EnrollmentToken.class);
                    this.parent = parent;
                }
            }

            public class Get extends AndroidManagementRequest<EnrollmentToken> {
                @Key private String name;

                protected Get(String name) {
                    super(AndroidManagement.this, "GET", "v1/{+name}", null, EnrollmentToken.class);
                    this.name = name;
                }
            }

            public class List extends AndroidManagementRequest<ListEnrollmentTokensResponse> {
                @Key private String parent;
                @Key private Integer pageSize;
                @Key private String pageToken;

                protected List(String parent) {
                    super(AndroidManagement.this, "GET", "v1/{+parent}/enrollmentTokens", null, ListEnrollmentTokensResponse.class);
                    this.parent = parent;
                }

                public List setPageSize(Integer pageSize) {
                    this.pageSize = pageSize;
                    return this;
                }

                public List setPageToken(String pageToken) {
                    this.pageToken = pageToken;
                    return this;
                }
            }

            public class Delete extends AndroidManagementRequest<Empty> {
                @Key private String name;

                protected Delete(String name) {
                    super(AndroidManagement.this, "DELETE", "v1/{+name}", null, Empty.class);
                    this.name = name;
                }
            }
        }

        public class Policies {
            public Get get(String name) throws java.io.IOException {
                return init(new Get(name));
            }

            public Patch patch(String name, Policy content) throws java.io.IOException {
                return init(new Patch(name, content));
            }

            public class Get extends AndroidManagementRequest<Policy> {
                @Key private String name;

                protected Get(String name) {
                    super(AndroidManagement.this, "GET", "v1/{+name}", null, Policy.class);
                    this.name = name;
                }
            }

            public class Patch extends AndroidManagementRequest<Policy> {
                @Key private String name;
                @Key private String updateMask;

                protected Patch(String name, Policy content) {
                    super(AndroidManagement.this, "PATCH", "v1/{+name}", content, Policy.class);
                    this.name = name;
                }

                public Patch setUpdateMask(String updateMask) {
                    this.updateMask = updateMask;
                    return this;
                }
            }
        }
    }

    private <R extends AndroidManagementRequest<?>> R init(R request) throws java.io.IOException {
        initialize(request);
        return request;
    }

    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
            setBatchPath(DEFAULT_BATCH_PATH);
        }

        @Override
        public AndroidManagement build() {
            return new AndroidManagement(this);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }
    }
}
