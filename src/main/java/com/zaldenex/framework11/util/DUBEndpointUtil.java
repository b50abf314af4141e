/*
 * Wraps the server's endpoints as static blocking calls that return models, flags or counts. Most
 * calls get a DTODub from buildDTO (full URL plus a SecurityToken from the access id and shared
 * hash), attach request data, turn it into a Request with buildRequest, send it through the
 * inherited synchronousFetch, and let processError decide success. The photo calls instead build
 * raw URLs, and login and resetPassword build an unsigned DTODub. Failures come back as null,
 * false or 0. LAST_REQUEST and the inherited lastErrorCode and lastErrorText are static fields
 * rewritten by calls, so they describe the most recent call.
 */
package com.zaldenex.framework11.util;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.dto.DTODub;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.dub.AutopopRequestData;
import com.zaldenex.framework11.model.dub.ContactData;
import com.zaldenex.framework11.model.dub.CriteriaFilters;
import com.zaldenex.framework11.model.dub.DTOCollection;
import com.zaldenex.framework11.model.dub.ErrorCollection;
import com.zaldenex.framework11.model.dub.IdentifierData;
import com.zaldenex.framework11.model.dub.InvitationData;
import com.zaldenex.framework11.model.dub.JobStatusData;
import com.zaldenex.framework11.model.dub.ListFilterData;
import com.zaldenex.framework11.model.dub.MasterCardPayloadData;
import com.zaldenex.framework11.model.dub.NotificationMessageData;
import com.zaldenex.framework11.model.dub.PersonData;
import com.zaldenex.framework11.model.dub.PrincipleData;
import com.zaldenex.framework11.model.dub.SecurityToken;
import com.zaldenex.framework11.model.dub.SecurityTokenData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
 * WebService utility functions
 */
public class DUBEndpointUtil extends EndpointUtil
{
	/**
	 * Most recent Request from this class. buildRequest sets it before a DTO fetch, and the photo
	 * methods set it after theirs, so it can be read once a call returns. It starts as a Request
	 * with a null URL rather than null.
	 */
	public static Request LAST_REQUEST = new Request(null);

	/**
	 * Part header written before the JPEG bytes in uploadPhoto. Its boundary line must match the
	 * one in DUB_UPLOAD_PHOTO_TRAILER for the part to be closed.
	 */
	private static String DUB_UPLOAD_PHOTO_HEADER =
		"-----------------------------4664151417711\r\n" +
		"Content-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\n" +
		"Content-Type: image/jpeg\r\n" +
		"\r\n";

	/**
	 * Closes the part opened by DUB_UPLOAD_PHOTO_HEADER and is written directly after the photo
	 * bytes.
	 */
	private static String DUB_UPLOAD_PHOTO_TRAILER =
		"\r\n-----------------------------4664151417711\r\n";

	/**
	 * Returns null without sending anything if any argument is null. The path, including access id
	 * and shared hash, comes from DTODub.getCardPhotoPath. The response skips processError, so
	 * only a null Response counts as failure.
	 */
	public static BinaryModel getCardPhoto(String baseUrl, String accessId, String sharedHash, int priority, long timeout, String cardId)
	{
		BinaryModel rc = null;
		if (baseUrl != null && accessId != null && sharedHash != null && cardId != null)
		{
			String url = baseUrl + DTODub.getCardPhotoPath(cardId, accessId, sharedHash);
			Request req = new Request(url);
			// Selects the binary parser type so the payload can be cast to BinaryModel.
			req.setParserType(C.TYPE_BINARY);
			req.setPriority(priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (resp != null)
				rc = BinaryModel.cast(resp.getPayload());

			// Set only when a request was actually sent.
			LAST_REQUEST = req;
		}
		return rc;
	}

	/**
	 * Same flow as getCardPhoto, but the path is built with DTODub.getContactPhotoPath for a
	 * contact id.
	 */
	public static BinaryModel getContactPhoto(String baseUrl, String accessId, String sharedHash, int priority, long timeout, String contactId)
	{
		BinaryModel rc = null;
		if (baseUrl != null && accessId != null && sharedHash != null && contactId != null)
		{
			String url = baseUrl + DTODub.getContactPhotoPath(contactId, accessId, sharedHash);
			Request req = new Request(url);
			req.setParserType(C.TYPE_BINARY);
			req.setPriority(priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (resp != null)
				rc = BinaryModel.cast(resp.getPayload());

			LAST_REQUEST = req;
		}
		return rc;
	}

	/**
	 * Wraps the photo in the part header and trailer, sends it to a signed raw URL, and returns
	 * true only when processError finds an error-free DTOCollection. It returns false at once if
	 * any argument is null.
	 */
	public static boolean uploadPhoto(String baseUrl, String accessId, String sharedHash, int priority, long timeout, String dubId, byte[] photo)
	{
		boolean rc = false;

		if (baseUrl != null && accessId != null && sharedHash != null && dubId != null && photo != null)
		{
			// Create our upload buffer (special syntax the server expects)
			ByteArrayOutputStream baos = null;
			byte[] bytes = null;

			try
			{
				// 8192 is only the initial capacity; the stream grows for larger photos.
				baos = new ByteArrayOutputStream(8192);
				baos.write(DUB_UPLOAD_PHOTO_HEADER.getBytes());
				baos.write(photo);
				baos.write(DUB_UPLOAD_PHOTO_TRAILER.getBytes());

				bytes = baos.toByteArray();
			}
			catch (IOException ignore){}
			finally
			{
				U.closeOut(baos);
			}

			// The path carries dubId, accessId and a value from Util.getGUID() before it is
			// signed. Any change to its layout must stay ahead of the signing step.
			String url = "/raw/uploadfilev3/photo/" + dubId + "/true/3.0/" + accessId + "/40/" + Util.getGUID();
			// Signs accessId concatenated with the path, leaving out baseUrl, using sharedHash,
			// and appends the signature as the last segment. Example: accessId "A" and path P give
			// Util.hmac("A" + P, sharedHash) = S, so the final URL is baseUrl + P + "/" + S.
			url = url + "/" + Util.hmac(accessId + url, sharedHash);
			Request req = new Request(baseUrl + url);
			req.setPriority(priority);
			req.setPayload(bytes);
			req.addProperty("Content-Type", "image/jpeg");
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
				rc = true;

			LAST_REQUEST = req;
			bytes = null;
		}
		return rc;
	}

	/**
	 * Returns the items of the response's NotificationMessageData, or null when the call fails or
	 * none is present.
	 */
	public static NotificationMessageData.Item[] getNotifications(String baseUrl, String accessId, String sharedHash, int priority, long timeout)
	{
		NotificationMessageData.Item[] rc = null;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/system/notification/messages/get");

		if (dto != null)
		{
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				DTOCollection dc = DTOCollection.cast(resp.getPayload());
				// dc is non-null here because processError returns false only after the same cast
				// produced a non-null collection.
				NotificationMessageData nmd = dc.getNotificationMessageData();

				if (nmd != null)
					rc = nmd.getChildren();
			}
		}
		return rc;
	}

	/**
	 * Wraps the given item in a new IdentifierData and returns the first JobStatusData item. It
	 * returns null on error, on a null item, or when the list is empty.
	 */
	public static JobStatusData.Item getJobStatus(String baseUrl, String accessId, String sharedHash, int priority, long timeout, IdentifierData.Item identifierData)
	{
		JobStatusData.Item rc = null;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/system/job/status");

		if (dto != null && identifierData != null)
		{
			IdentifierData id = new IdentifierData(identifierData);
			dto.addDubData(id);
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				// Casts the payload straight to JobStatusData instead of reading it out of a
				// DTOCollection.
				JobStatusData jsd = JobStatusData.cast(resp.getPayload());

				if (jsd != null)
				{
					JobStatusData.Item[] items = jsd.getChildren();
					if (items.length > 0)
						rc = items[0];
				}
			}
		}
		return rc;
	}

	/**
	 * No access id exists yet, so the DTODub is built directly with no SecurityToken. The
	 * credentials go as PrincipleData Name and Value, and the token data is cast from the response
	 * collection.
	 */
	public static SecurityTokenData login(String baseUrl, int priority, long timeout, String name, String value)
	{
		SecurityTokenData rc = null;
		String ep = baseUrl + "/authentication/startup";
		DTODub dto = new DTODub(ep);
		PrincipleData pd = new PrincipleData();

		pd.set("Name", name);
		pd.set("Value", value);
		dto.addDubData(pd);

		Request req = buildRequest(dto, priority);
		Response resp = EndpointUtil.synchronousFetch(req, timeout);

		if (!processError(resp))
		{
			DTOCollection dc = DTOCollection.cast(resp.getPayload());
			rc = SecurityTokenData.cast(dc);
		}
		return rc;
	}

	/**
	 * Sends the address as PersonData DataToNotifyPerson. It returns true only when the response
	 * has no errors and the collection reports isSuccess.
	 */
	public static boolean resetPassword(String baseUrl, int priority, long timeout, String email)
	{
		boolean rc = false;
		String ep = baseUrl + "/authentication/sendresetpassword";
		DTODub dto = new DTODub(ep);
		PersonData pd = new PersonData();

		pd.set("DataToNotifyPerson", email);
		dto.addDubData(pd);

		Request req = buildRequest(dto, priority);
		Response resp = EndpointUtil.synchronousFetch(req, timeout);

		if (!processError(resp))
		{
			DTOCollection dc = DTOCollection.cast(resp.getPayload());
			rc = dc.isSuccess();
		}
		return rc;
	}

	/**
	 * Returns the whole response collection for one contact id. When buildDTO yields null, only
	 * lastErrorText is set; lastErrorCode keeps its earlier value.
	 */
	public static DTOCollection getContact(String baseUrl, String accessId, String sharedHash, String contactId, int priority, long timeout)
	{
		DTOCollection rc = null;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/contact/get");

		if (dto != null)
		{
			IdentifierData id = new IdentifierData();
			id.set("Id", contactId);
			dto.addDubData(id);
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
				rc = DTOCollection.cast(resp.getPayload());
		}
		else
			lastErrorText = "Error building DTO";
		return rc;
	}

	/**
	 * Sends the recipient id as IdentifierData and returns the collection's isSuccess flag; false
	 * on any error.
	 */
	public static boolean acceptInvitation(String baseUrl, String accessId, String sharedHash, String recipientId, int priority, long timeout)
	{
		boolean rc = false;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/invitation/remove/addcontact");

		if (dto != null)
		{
			IdentifierData id = new IdentifierData();
			id.set("Id", recipientId);
			dto.addDubData(id);
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				DTOCollection dc = DTOCollection.cast(resp.getPayload());
				rc = dc.isSuccess();
			}
		}
		else
			lastErrorText = "Error building DTO";
		return rc;
	}

	/**
	 * Marks one notification id viewed and returns isSuccess; false on error or missing
	 * credentials.
	 */
	public static boolean setNotificationViewed(String baseUrl, String accessId, String sharedHash, String notificationId, int priority, long timeout)
	{
		boolean rc = false;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/system/notification/messages/set/viewed");

		if (dto != null)
		{
			IdentifierData id = new IdentifierData();
			id.set("Id", notificationId);
			dto.addDubData(id);
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				DTOCollection dc = DTOCollection.cast(resp.getPayload());
				rc = dc.isSuccess();
			}
		}
		else
			lastErrorText = "Error building DTO";
		return rc;
	}

	/**
	 * Returns received invitations cast from the response collection, or null on error.
	 */
	public static InvitationData getInvitations(String baseUrl, String accessId, String sharedHash, int priority, long timeout)
	{
		InvitationData rc = null;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/invitation/getreceived");

		if (dto != null)
		{
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				DTOCollection dc = DTOCollection.cast(resp.getPayload());
				rc = InvitationData.cast(dc);
			}
		}
		return rc;
	}

	public static MasterCardPayloadData getMasterCardPayloadData(String baseUrl, String accessId, String sharedHash, int priority, long timeout)
	{
		MasterCardPayloadData rc = null;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/card/multi/fields/payload");

		if (dto != null)
		{
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				DTOCollection dc = DTOCollection.cast(resp.getPayload());
				rc = MasterCardPayloadData.cast(dc);
			}
		}
		return rc;
	}

	/**
	 * Sends InvitationData (email notification type, message, card id, notes) followed by
	 * ContactData holding the name and one "Other" email entry with the recipient address. Only
	 * the error check decides TRUE; the response body is not read.
	 */
	public static Boolean sendCard(String baseUrl, String accessId, String sharedHash, int priority, long timeout, String cardId, String recipient, Name name, String message, String note)
	{
		Boolean rc = Boolean.FALSE;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/invitation/invite/contact");

		if (dto != null)
		{
			InvitationData id = new InvitationData();
			id.set("DataToNotifyRecipient", recipient);
			id.set("RecipientNotificationTypeName", "Email");
			id.set("InvitationMessage", message);
			id.set("RequestorCardId", cardId);
			id.set("RequestorCardNotes", note);

			ContactData cd = new ContactData();
			cd.set("name", name);

			Emails.Item item = new Emails.Item();
			item.set("type", "Other");
			item.set("value", recipient);

			cd.addToArray("emails", item);

			dto.addDubData(id);
			dto.addDubData(cd);
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
				rc = Boolean.TRUE;
		}
		return rc;
	}

	/**
	 * Gets a count without downloading contacts. It asks for a one-item page filtered on
	 * updateddate and isaddedtonab true, then reads TotalCount from the first ListFilterData child
	 * of the response. Example: server reports TotalCount 37, method returns 37.
	 */
	public static int getContactDownloadCount(String baseUrl, String accessId, String sharedHash, int priority, long timeout, long updateddate)
	{
		int rc = 0;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/contact/get/latest");

		if (dto != null)
		{
			CriteriaFilters cf = new CriteriaFilters();
			cf.addChild("ContactData", "updateddate", Long.toString(updateddate));
			cf.addChild("ContactData", "isaddedtonab", "true");

			ListFilterData lfd = new ListFilterData();
			lfd.setCriteriaFilters(cf);
			// PageSize 1 keeps the reply small, since only TotalCount is read.
			lfd.set("PageSize", 1);
			lfd.set("Page", 0);

			dto.addDubData(lfd);

			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				DTOCollection dc = DTOCollection.cast(resp.getPayload());
				lfd = ListFilterData.cast(dc.getChildren("ListFilterData")[0]);

				if (lfd != null)
					rc = lfd.getInt("TotalCount");
			}
		}
		return rc;
	}

	/**
	 * Scans BadgeData children for a Name equal to "Contacts", ignoring case, and returns that
	 * item's Count. It returns 0 when nothing matches or the call fails.
	 */
	public static int getBadgeCount(String baseUrl, String accessId, String sharedHash, int priority, long timeout)
	{
		int rc = 0;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/contact/badges/get");

		if (dto != null)
		{
			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				DTOCollection dc = DTOCollection.cast(resp.getPayload());
				// If the response has several "Contacts" badges, the break keeps only the first
				// one found.
				JsonModel[] badgeItems = dc.getChildren("BadgeData");

				for (int i = 0; i < badgeItems.length; i++)
				{
					JsonModel item = badgeItems[i];
					String itemType = item.getString("Name");

					if (itemType != null && itemType.equalsIgnoreCase("Contacts"))
					{
						rc = item.getInt("Count");
						break;
					}
				}
			}
		}
		return rc;
	}

	/**
	 * Same counting approach as getContactDownloadCount, but with updateddate "0" and no
	 * isaddedtonab filter.
	 */
	public static int getContactCount(String baseUrl, String accessId, String sharedHash, int priority, long timeout)
	{
		int rc = 0;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/contact/get/latest");

		if (dto != null)
		{
			CriteriaFilters cf = new CriteriaFilters();
			cf.addChild("ContactData", "updateddate", "0");

			ListFilterData lfd = new ListFilterData();
			lfd.setCriteriaFilters(cf);
			lfd.set("PageSize", 1);
			lfd.set("Page", 0);

			dto.addDubData(lfd);

			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				DTOCollection dc = DTOCollection.cast(resp.getPayload());
				lfd = ListFilterData.cast(dc.getChildren("ListFilterData")[0]);

				if (lfd != null)
					rc = lfd.getInt("TotalCount");
			}
		}
		return rc;
	}

	/**
	 * Returns the first page of up to 50 matches for the keyword among contacts with isaddedtonab
	 * false. A null keyword returns null without a request. The payload is cast straight to
	 * ContactData.
	 */
	public static ContactData.Item[] searchContacts(String baseUrl, String accessId,String sharedHash, int priority, long timeout, String keyword)
	{
		ContactData.Item[] rc = null;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/contact/search");

		if (dto != null && keyword != null)
		{
			CriteriaFilters cf = new CriteriaFilters();
			cf.addChild("ContactData", "isaddedtonab", "false");

			ListFilterData lfd = new ListFilterData();
			lfd.setCriteriaFilters(cf);
			lfd.set("PageSize", 50);
			lfd.set("Page", 1);
			lfd.set("Keyword", keyword);
			dto.addDubData(lfd);

			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				ContactData cd = ContactData.cast(resp.getPayload());
				rc = cd.getChildren();
			}
		}
		return rc;
	}

	/**
	 * Requires searchTerm. First name and last name are set only when non-null, and each tag is
	 * appended to Tags in order.
	 */
	public static ContactData.Item[] autopopSearch(String baseUrl, String accessId,String sharedHash, int priority, long timeout, String firstName, String lastName, String[] tags, String searchTerm)
	{
		ContactData.Item[] rc = null;
		DTODub dto = buildDTO(baseUrl, accessId, sharedHash, "/contact/socialIQ/autopop");

		if (dto != null && searchTerm != null)
		{
			AutopopRequestData data = new AutopopRequestData();

			if (firstName != null)
				data.set("FirstName", firstName);

			if (lastName != null)
				data.set("LastName", lastName);

			if (tags != null)
			{
				for (int i = 0; i < tags.length; i++)
					data.addToArray("Tags", tags[i]);
			}

			data.set("SearchTerm", searchTerm);
			dto.addDubData(data);

			Request req = buildRequest(dto, priority);
			Response resp = EndpointUtil.synchronousFetch(req, timeout);

			if (!processError(resp))
			{
				ContactData cd = ContactData.cast(resp.getPayload());
				rc = cd.getChildren();
			}
		}
		return rc;
	}

	// DTODub request private methods
	private static Request buildRequest(DTODub dto, int priority)
	{
		Request rc = new Request(dto.getEndpoint());
		rc.setPriority(priority);
		rc.setPayload(dto);
		LAST_REQUEST = rc;
		return rc;
	}

	/**
	 * Returns null if any credential is null. The same full URL is both the DTO endpoint and part
	 * of the SecurityToken. Example: base B with "/contact/get" yields endpoint B + "/contact/get"
	 * in both places.
	 */
	private static DTODub buildDTO(String baseUrl, String accessId, String sharedHash, String endpoint)
	{
		DTODub rc = null;

		if (baseUrl != null && accessId != null && sharedHash != null)
		{
			String url = baseUrl + endpoint;
			rc = new DTODub(url);
			rc.setSecurityToken(new SecurityToken(accessId, sharedHash, url));
		}
		return rc;
	}

	/**
	 * Returns true for failure. A null Response counts as a timeout. A DTOCollection with a
	 * non-empty ErrorCollection counts as a server error. A payload that does not cast to a
	 * DTOCollection keeps the Response's own code and text. Only an error-free DTOCollection
	 * returns false.
	 */
	private static boolean processError(Response resp)
	{
		boolean rc = true;

		if (resp != null)
		{
			DTOCollection dc = DTOCollection.cast(resp.getPayload());

			if (dc != null)
			{
				ErrorCollection ec = dc.getErrorCollection();

				if (ec != null && ec.getChildren().length > 0)
				{
					// Only the first error's FriendlyErrorMessage is kept as lastErrorText.
					lastErrorCode = C.ERROR_SERVICE; // Using this one to indicate the error came from the Dub server.
					lastErrorText = ec.getChildren()[0].getString("FriendlyErrorMessage");
				}
				else
					rc = false;
			}
			else
			{
				// Keeps the transport-level code and text when the payload is not a DTOCollection,
				// and still reports failure.
				lastErrorCode = resp.getErrorCode();
				lastErrorText = resp.getErrorText();
			}
		}
		else
		{
			// Replaces the 999 code that synchronousFetch sets for a null response with
			// C.ERROR_TIMEOUT.
			lastErrorCode = C.ERROR_TIMEOUT;
			lastErrorText = TIMEOUT_TEXT;
		}
		return rc;
	}
}
