/*
 * Builds one CaseResult from a case-detail XML stream, read by an Android pull parser in UTF-8. In
 * a single pass, each known start tag is mapped to a scalar field via nextText, while fits/fit,
 * repairs/repair and accessories/accessorie build lists of Fit, Repair and Accessorie items. The
 * item being filled is held in a local variable, which its end tag adds to the list and resets to
 * null. Unknown elements are skipped, and any parser error propagates out of getDetailBills.
 */
package com.dradatra.cpic.util;

import android.util.Xml;

import com.dradatra.cpic.assessment.Accessorie;
import com.dradatra.cpic.assessment.CaseResult;
import com.dradatra.cpic.assessment.Fit;
import com.dradatra.cpic.assessment.Repair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 采用pull方式解析xml文件，并将其生成为一个详细案件类
 */
public class PullParseService
{
	/**
	 * Returns the CaseResult created at START_DOCUMENT, the first event reported after setInput,
	 * so the result is non-null whenever parsing completes.
	 */
	public static CaseResult getDetailBills(InputStream inputStream) throws Exception
	{
		CaseResult caseResult = null;
		List<Fit> fits = null;
		Fit fit = null;
		List<Repair> repairs = null;
		Repair repair = null;
		List<Accessorie> accessories = null;
		Accessorie accessorie = null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		// The encoding is given explicitly rather than detected from the stream.
		xmlPullParser.setInput(inputStream, "utf-8");
		int eventType = xmlPullParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{

			// Elements are matched by name alone, not by their path, so a repeated scalar tag
			// overwrites the earlier value.
			switch (eventType)
			{

			// 1、文档开始
			case XmlPullParser.START_DOCUMENT:

				caseResult = new CaseResult();
				break;

			// 2、开始节点
			case XmlPullParser.START_TAG:
				String name = xmlPullParser.getName();
				if ("caseNo".equals(name))
				{
					// nextText reads a text-only element and leaves the parser on its END_TAG; the
					// next() at the bottom then moves past it, so the END_TAG case never sees leaf
					// elements.
					caseResult.caseNo = xmlPullParser.nextText();
				} else if ("insurantName".equals(name))
				{
					caseResult.insurantName = xmlPullParser.nextText();
				} else if ("licenseNo".equals(name))
				{
					caseResult.licenseNo = xmlPullParser.nextText();
				} else if ("vName".equals(name))
				{
					caseResult.vName = xmlPullParser.nextText();
				} else if ("Driver".equals(name))
				{
					caseResult.Driver = xmlPullParser.nextText();
				} else if ("damageDate".equals(name))
				{
					caseResult.damageDate = xmlPullParser.nextText();
				} else if ("meetingPepoleName".equals(name))
				{
					caseResult.meetingPepoleName = xmlPullParser.nextText();
				} else if ("meetingPepoleId".equals(name))
				{
					caseResult.meetingPepoleId = xmlPullParser.nextText();
				} else if ("lossLicenseNo".equals(name))
				{
					caseResult.lossLicenseNo = xmlPullParser.nextText();
				} else if ("damageNumber".equals(name))
				{
					caseResult.damageNumber = xmlPullParser.nextText();
				} else if ("EndCaseNumber".equals(name))
				{
					caseResult.EndCaseNumber = xmlPullParser.nextText();
				} else if ("PendCaseNumber".equals(name))
				{
					caseResult.PendCaseNumber = xmlPullParser.nextText();
				}
				// 更换零件项
				else if ("fits".equals(name))
				{
					fits = new ArrayList<Fit>();
				} else if ("fit".equals(name))
				{
					// objectName, lossNumber, lossPrice and lossAmount are shared by several item
					// types, and the first branch whose item is non-null wins. Example: inside a
					// repair, fit was reset at the closing fit tag, so objectName skips the Fit
					// branch and lands on repair.objectName.
					fit = new Fit();
				} else if ("objectName".equals(name) && fit != null)
				{
					fit.objectName = xmlPullParser.nextText();
				} else if ("lossNumber".equals(name) && fit != null)
				{
					fit.lossNumber = xmlPullParser.nextText();
				} else if ("lossPrice".equals(name) && fit != null)
				{
					fit.lossPrice = xmlPullParser.nextText();
				} else if ("remainAmount".equals(name) && fit != null)
				{
					fit.remainAmount = xmlPullParser.nextText();
				} else if ("ifRemain".equals(name) && fit != null)
				{
					fit.ifRemain = xmlPullParser.nextText();
				} else if ("scrapTotal".equals(name))
				{
					// Totals are read whichever item is open.
					caseResult.scrapTotal = xmlPullParser.nextText();
				} else if ("componentTotal".equals(name))
				{
					caseResult.componentTotal = xmlPullParser.nextText();
				}
				// 修理
				else if ("repairs".equals(name))
				{
					repairs = new ArrayList<Repair>();
				} else if ("repair".equals(name))
				{
					repair = new Repair();
				} else if ("objectName".equals(name) && repair != null)
				{
					repair.objectName = xmlPullParser.nextText();
				} else if ("lossAmount".equals(name) && repair != null)
				{
					// This branch is checked before the accessorie branch, so an accessorie's
					// lossAmount reaches it only because repair was reset to null at the closing
					// repair tag.
					repair.lossAmount = xmlPullParser.nextText();
				} else if ("manHourTotal".equals(name))
				{
					caseResult.manHourTotal = xmlPullParser.nextText();
				}
				// 附加项
				else if ("accessories".equals(name))
				{
					accessories = new ArrayList<Accessorie>();
				} else if ("accessorie".equals(name))
				{
					accessorie = new Accessorie();
				} else if ("AccessoryName".equals(name) && accessorie != null)
				{
					accessorie.AccessoryName = xmlPullParser.nextText();
				} else if ("lossNumber".equals(name) && accessorie != null)
				{
					accessorie.lossNumber = xmlPullParser.nextText();
				} else if ("lossPrice".equals(name) && accessorie != null)
				{
					accessorie.lossPrice = xmlPullParser.nextText();
				} else if ("lossAmount".equals(name) && accessorie != null)
				{
					accessorie.lossAmount = xmlPullParser.nextText();
				} else if ("AccessoryTotal".equals(name))
				{
					caseResult.AccessoryTotal = xmlPullParser.nextText();
				} else if ("lossAmountTotal".equals(name))
				{
					caseResult.lossAmountTotal = xmlPullParser.nextText();
				} else if ("lossAmountTotalChinese".equals(name))
				{
					caseResult.lossAmountTotalChinese = xmlPullParser.nextText();
				} else if ("assessorName".equals(name))
				{
					caseResult.assessorName = xmlPullParser.nextText();
				} else if ("assessorNum".equals(name))
				{
					caseResult.assessorNum = xmlPullParser.nextText();
				} else if ("assessorSubNum".equals(name))
				{
					caseResult.assessorSubNum = xmlPullParser.nextText();
				}
				break;
			// 3、结束节点
			case XmlPullParser.END_TAG:

				String endName = xmlPullParser.getName();
				// 替换零件明细
				if ("fit".equals(endName))
				{
					// Each item has to sit inside its list element, because only the list's start
					// tag creates the list this add uses.
					fits.add(fit);
					// Resetting to null ends the item, so later shared field names fall through to
					// the next item type.
					fit = null;
				}
				if ("fits".equals(endName))
				{
					// The list is attached to caseResult only at its closing tag; if that tag
					// never comes, the field is not assigned here.
					caseResult.fits = fits;
				}
				// 修理明细
				if ("repair".equals(endName))
				{
					repairs.add(repair);
					repair = null;
				}
				if ("repairs".equals(endName))
				{
					caseResult.repairs = repairs;
				}
				// 附加项
				if ("accessorie".equals(endName))
				{
					accessories.add(accessorie);
					accessorie = null;
				}
				if ("accessories".equals(endName))
				{
					caseResult.accessories = accessories;
				}
				break;
			}
			// next() also returns TEXT and other events, which pass through the switch untouched.
			eventType = xmlPullParser.next();
		}

		return caseResult;
	}

}
