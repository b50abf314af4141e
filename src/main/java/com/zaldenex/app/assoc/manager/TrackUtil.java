/*
 * Holds the fixed label strings used as tracking event names, as public static final String
 * constants with no methods. A few take their values from the K_ constants of Track, so they
 * always equal whatever Track defines; the rest are literals written here. Many literals begin
 * with a space, so when one is appended to another value the words stay apart, for example
 * Exhibitors + Detail gives "Exhibitor Detail".
 */
package com.zaldenex.app.assoc.manager;

import com.zaldenex.framework11.service.Track;

/**
 * Has only constants, so callers read its fields statically and need no instance.
 */
public class TrackUtil  {
	/**
	 * The lifecycle, login, info, home and agenda values are taken from Track rather than written
	 * here, so changing them means changing Track.
	 */
	public static final String AppOpen = Track.K_AppOpen;
	public static final String AppSleep = Track.K_AppSleep;
 	public static final String AppClose = Track.K_AppClose;
 	public static final String AppSuspend = Track.K_AppSuspend;
 	public static final String AppResume = Track.K_AppResume;
 	
 	public static final String Login = Track.K_Login;
 	public static final String Info = Track.K_Info;
 	
 	public static final String Home = Track.K_Home;
 	/**
 	 * A leading space marks a suffix value; using such a value alone, or comparing it with trimmed
 	 * text, keeps that space and will not match the unspaced word.
 	 */
 	public static final String Detail = " Detail";
 	public static final String Add_Contact_Tracks =" Add Contact Tracking";
 	public static final String Edit_Contact_Tracks=" Edit Contact Tracking";
 	public static final String Contact_Tracks_Add_Follow_Ups=" Add Follow up Record";
 	
 	public static final String View_Conference_Detail = "View Conference Details";
	public static final String Exhibitors = "Exhibitor";
	public static final String Agenda = Track.K_Agenda;

	public static final String Add_To_Agenda = "Add To Agenda";
	/**
	 * The value is " Tracks", not a word for filter or sessions, so code that matches on the text
	 * must use that value.
	 */
	public static final String Sessions_Filter = " Tracks";
	public static final String Filter = " Filter";
	public static final String Contact = "Contact";
	public static final String Contact_Detail = " Contact Detail";
	public static final String Add_To_Address_Book = " Add To Address Book";
	public static final String Add_To_Calender = " Add To Calendar";
	public static final String Show_Address = " Show Address";
	public static final String View_On_Map = " View On Map";
	public static final String Contact_Tracks = " Contact Tracking";

	public static final String Sponser = "Sponser";
	public static final String Attendee = "Attendee";
	public static final String Products = "Product";
	public static final String Product_Detail = "Product Detail";
	public static final String Add_to_Shopping_Cart = " Add To Shopping Cart";
	
	public static final String Discussion = "Discussion";
	public static final String Post_Message = " Post Message";

	public static final String Message_List = "Message List";
	public static final String Message = "Message";
	public static final String Message_Detail = "Message Detail";
	public static final String Delete_From_Agenda = "Delete From Agenda";

	public static final String Preferrences_Save = "Preferences Save";

	public static final String News = "News";
	public static final String News_Detail_Browser = "News Detail Browser";
	
	/**
	 * Name and value differ: the emitted label is "Profile".
	 */
	public static final String My_Profile = "Profile";


	public static final String Session = "Session";
	public static final String Directory = "Directory";
	public static final String Important_Numbers = "Important Number";
	public static final String Detail_Browser = " Detail Browser";

	public static final String Banner = "Banner";
	public static final String List = " List";
	public static final String Detail_WebView = " Detail Webview";

	public static final String Search = " Search";
	public static final String Purchase_History = " Purchase History";
	/**
	 * Emits " Invoice Detail", so events under this name are logged with that text rather than
	 * anything about buying or donating.
	 */
	public static final String Buy_Donate_Now = " Invoice Detail";
	public static final String Place_Order = " Place Order";
	public static final String View_Shopping_Cart = " View Shopping Cart";
	public static final String Shopping_Cart = " Shopping Cart";
	public static final String Send_As_Email = " Send As Email";
	public static final String Participation_History = " Participation History";

	
	public static final String Notification = "Notification";
	public static final String Preferrences = "Preferences";
	public static final String Settings = "Settings";
	public static final String Logout = "Logout";
	public static final String Directory_Contact = "Directory Contact";
	public static final String Register_Meeting = " Register For Meeting";
	public static final String Event = "Event";
	public static final String Relationship = " Relationships";
	/**
	 * Holds the same text as Add_To_Calender, so the two names produce identical labels and cannot
	 * be told apart by value.
	 */
	public static final String Save_To_Calender = " Add To Calendar";
	public static final String Reply_To_Group = " Reply To Group";
	public static final String Reply_To_Sender = " Reply To Sender";

	public static final String Dub_Registration = "Dub Registration";
	public static final String Dub_Login = "Dub Login";
	public static final String Dub_Profile = "Dub Profile";
	public static final String Dub_Exchange = "Dub Exchange";
	/**
	 * Unlike the four constants above, this value and the next one carry no Dub prefix.
	 */
	public static final String Dub_Person_Exchange = "Person Exchange";
	public static final String Dub_Email_Exchange = "Email Exchange";
	public static final String Profile_Edit = "Profile Edit";
}
