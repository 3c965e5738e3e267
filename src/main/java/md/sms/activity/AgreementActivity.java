/*
 * Shows a fixed Chinese-language software license agreement and a separate user commitment
 * statement on one Android screen. When the activity is created, it inflates the agreement layout
 * and builds each text in its own StringBuilder from literal fragments joined by newline appends.
 * It then hands each finished string to one of two TextViews found by id. The text does not depend
 * on any input, saved state or storage, so every launch shows the same content.
 */
package md.sms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * This activity has no interaction logic of its own. All of its work happens once, in onCreate,
 * and the two fields only keep references to the views it fills.
 */
public class AgreementActivity extends Activity {

	/**
	 * Receives the full multi-clause agreement text. It is assigned in onCreate after
	 * setContentView.
	 */
	private TextView agreementContentTV;
	/**
	 * Receives the shorter commitment statement, which is built second in onCreate.
	 */
	private TextView agreementMessageTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass call must come first, because Android throws if an Activity's onCreate
		// does not call through to super.
		super.onCreate(savedInstanceState);
		// The layout must be inflated before either findViewById call below. Otherwise the lookups
		// return null and the later setText calls throw a NullPointerException.
		setContentView(R.layout.agreement);
		// The agreement is built piece by piece so that long clauses can span several source
		// lines. Consecutive appends with no newline between them join into one unbroken
		// paragraph, since append adds no separator.
		StringBuilder sb = new StringBuilder();
		// Two leading spaces indent the opening paragraph, matching the indent of the paragraph
		// that follows it.
		sb.append("  重要须知：本公司在此特别提醒用户认真阅读本《软件许可协议》--- ");     
		sb.append("用户应认真阅读本《软件许可协议》 (下称《协议》)中各条款， 包括免除或者限制本公司责任的免责条" );
		sb.append("款及对用户的权利限制。请您审阅并接受或不接受本《协议》（未成年人应在法定监护人陪同下审阅）");
		sb.append("。除非您接受本《协议》条款，否则您无权下载、安装或使用本软件及其相关服务。");
		sb.append("您的安装使用行为将视为对本《协议》的接受，并同意接受本《协议》各项条款的约束。");
		// Each pair of newline appends produces one blank line. This is how paragraphs and clauses
		// are separated in the displayed agreement.
		sb.append("\n");
		sb.append("\n");
		// Escaped double quotes put literal quotation marks around defined terms in the shown
		// text. Dropping a backslash would end the Java literal early and stop the file from
		// compiling.
		sb.append("  本《协议》是用户与本公司(下称\"本公司\")及其运营合作单位(\"合作单位\")之间关" );
		sb.append("于用户下载、安装、使用、复制\"本公司企业万能通讯Android版本\"软件, (以下简称\"软件\")" );
		sb.append("所订立的协议。本《协议》描述本公司与您之间关于\"软件\"许可使用及相关方面的权利义务。" );
		sb.append("\"用户\"或\"您\"是指通过本公司提供的获取软件授权的途径获得软件授权许可和/或软件产品的个人或单一实体。");
	    sb.append("\n");
	    sb.append("\n");
		// Section and clause numbers are typed by hand inside the literals. Short numbers are
		// padded with spaces so the clause text starts near the same column as under longer
		// numbers such as 3.2.1. Renumbering a clause therefore means editing the literal itself.
		sb.append("1     知识产权声明 " );
		sb.append("\n");
		sb.append("\n");
		sb.append("1.1   本\"软件\"是由本公司开发。\"软件\"的一切版权等知识产权，以及与\"软件\"相关的所有信息" );
		sb.append("内容，包括但不限于：文字表述及其组合、图标、图饰、图表、色彩、界面设计、版面框架、有关数据、印刷材料、" );
		sb.append("或电子文档等均受著作权法和国际著作权条约以及其他知识产权法律法规的保护。");
		sb.append("\n");
		sb.append("\n");
		sb.append("2     \"软件\"授权范围： " );
		sb.append("\n");
		sb.append("\n");
		sb.append("2.1   用户可以在单一一部手机(下统称\"手机\")上安装、使用、显示、运行本\"软件\"。" );
		sb.append("\n");
		sb.append("\n");
		sb.append("2.2   保留权利： 未明示授权的其他一切权利仍归本公司所有， 用户使用其他权利时须另外" );
		sb.append("取得本公司的书面同意。");
		sb.append("\n");
		sb.append("\n");
		sb.append("2.3   除本《协议》有明确规定外，本《协议》并未对利用本\"软件\"访问的本公司或合作单位的" );
		sb.append("其他服务规定相关的服务条款，对于这些服务可能有单独的服务条款加以规范，请用户在使用有关服" );
		sb.append("务时另行了解与确认。如用户使用该服务，视为对相关服务条款的接受。");
		sb.append("\n");
		sb.append("\n");
		// This heading is followed by a single newline rather than a pair, so no blank line
		// appears between it and its first clause, unlike the other section headings.
		sb.append("3     用户使用须知");
		sb.append("\n");
		sb.append("3.1   用户应保证用户注册登记软件或合作单位注册登记时提供的资料均为真实无误。");
		sb.append("\n");
		sb.append("3.2   本公司企业万能通讯Android版本帐号：");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.2.1 本公司企业万能通讯Android版本帐号的所有权归本公司，用户完成注册申请手续后，获得本" );
		sb.append("公司企业万能通讯Android版本帐号的使用权。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.2.2 本公司企业万能通讯Android版本帐号使用权仅属于初始申请注册人，禁止转让或继受、售卖。" );
		sb.append("如果本公司发现使用者并非帐号初始注册人，本公司有权回收该帐号而无需向该帐户使用人承担法律" );
		sb.append("责任。本公司禁止用户私下有偿或无偿转让帐号，以免因帐号问题产生纠纷，用户因违反此要求遭致" );
		sb.append("的任何损失自行承担。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.2.3 用户承担本公司企业万能通讯Android版本帐号与密码的保管责任，并就其帐号及密码项里的一切" );
		sb.append("活动负全部责任。用户须重视本公司企业万能通讯Android版本帐号密码和公开邮箱的密码保护。" );
		sb.append("\n");
		sb.append("\n");
		sb.append("3.2.4 用户注册本公司企业万能通讯Android版本帐号后有效使用期为一年。" );
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3   用户在遵守法律及本协议的前提下可依本《协议》使用本\"软件\"。用户无权实施包括但不限于下列" );
		sb.append("行为：" );
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.1 不得删除本\"软件\"及其他副本上所有关于版权的信息、内容；" );
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.2 不得对本\"软件\"进行反向工程、反向汇编、反向编译等；" );
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.3 对于本\"软件\"相关信息等，未经本公司书面同意，用户不得擅自实施包括但不限于下列行为：" );
		sb.append("使用、复制、修改、链接、转载、汇编、发表、出版，建立镜像站点、擅自借助\"软件\"发展与之有关的衍" );
		sb.append("生产品、作品、服务等。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.4 用户不得利用本\"软件\"发表、传送、传播、储存违反国家法律、危害国家安全、祖国统一、社会稳" );
		sb.append("定的内容，或任何不当的、侮辱诽谤的、淫秽的、暴力的及任何违反国家法律法规政策的内容。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.5 用户不得利用本\"软件\"发表、传送、传播、储存侵害他人知识产权、商业秘密权等合法权利的内容。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.6 用户不得制造虚假身份以误导、欺骗他人。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.7 用户不得传送或散布含有受知识产权法律保护的图像、相片、软件或其他资料的文件，作为举例" );
		sb.append("（但不限于此），包括版权或商标法（或隐私权或公开权），除非您拥有或控制着相应的权利或已得到所" );
		sb.append("有必要的认可。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.8 用户不得使用任何包含有通过侵犯商标、版权、专利、商业机密或任何一方的其他专有权利的方式" );
		sb.append("利用本软件获得的图像或相片的资料或信息。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.3.9 任何人不得进行任何危害计算机网络安全的行为，包括但不限于：使用未经许可的数据或进入未" );
		sb.append("经许可的服务器/帐户；未经允许进入公众计算机网络或者他人计算机系统并删除、修改、增加存储信息；" );
		sb.append("未经许可，企图探查、扫描、测试本\"软件\"系统或网络的弱点或其它实施破坏网络安全的行为； " );
		sb.append("企图干涉、破坏本\"软件\"系统或网站的正常运行，故意传播恶意程序或病毒以及其他破坏干扰正常网" );
		sb.append("络信息服务的行为；伪造TCP/IP数据包名称或部分名称。 ");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.4   使用本\"软件\"必须遵守国家有关法律和政策等，维护国家利益，保护国家安全，并遵守本协议，对" );
		sb.append("于用户违法或违反本协议的使用而引起的一切后果，由用户负全部责任，一概与本公司及合作单位无关，" );
		sb.append("导致本公司及合作单位损失的，本公司及合作单位有权要求用户赔偿，并有权立即停止向其提供服务，保" );
		sb.append("留相关记录，保留配合司法机关追查法律责任的权利。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.5   本\"软件\"同大多数互联网软件一样，可能受到各种安全问题的侵扰，如他人利用用户的资料，造成" );
		sb.append("现实生活中的骚扰；下载安装的其它软件中含有\"特洛伊木马\"等病毒，威胁到用户的计算机信息和数据" );
		sb.append("的安全，继而影响本\"软件\"的正常使用等等。用户应加强信息安全及使用者资料的保护意识，要注意" );
		sb.append("加强密码保护，以免遭致损失和骚扰。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.6   非经本公司或本公司授权开发并正式发布的其它任何由本\"软件\"衍生的软件均属非法，下载、安" );
		sb.append("装、使用此类软件，将可能导致不可预知的风险，建议用户不要轻易下载、安装、使用，由此产生的一切法" );
		sb.append("律责任与纠纷一概与本公司无关。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.7   未成年人上网应该在父母和老师的指导下，正确学习使用网络。未成年人避免沉迷虚拟的网络世界" );
		sb.append("而影响了日常的学习生活。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.8   尊重用户信息资源的私有性是本公司的一贯制度，本公司将会采取合理的措施保护用户的信息资源，" );
		sb.append("除法律或政府要求或用户同意等原因外，本公司未经用户同意不向除合作单位以外的第三方公开、 透露" );
		sb.append("用户信息资源。 但是用户在注册时选择或同意，或用户与本公司及合作单位之间就用户信息资源公开或使" );
		sb.append("用另有约定的除外，同时用户应自行承担因此可能产生的任何风险，本公司对此不予负责。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.8.1 一般而言，本公司基于下列原因需要使用到用户的信息资源：(1) 执行软件验证服务。(2)执行软件升级服务。" );
		sb.append("(3) 提高您的使用安全性并提供客户支持。（4）因用户使用本公司关系通特定功能等或因用户要求本公司或合作" );
		sb.append("单位提供特定服务时，本公司或合作单位则需要把用户的信息提供给与此相关联的第三方。（5）执行本公司的" );
		sb.append("《隐私保护声明》,用户可访问本公司网站查阅该声明。（6）其他有利于用户和本公司利益的。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.8.2 手机资源使用的同意及风险提示 ");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.8.2.1  本公司企业万能通讯Android版本软件需要用户共同享用、维护本公司企业万能通讯Android版本其所提供" );
		sb.append("的利益，用户您在此确认同意本公司企业万能通讯Android版本软件在必要时使用您手机网络，用作允许其它本公" );
		sb.append("司企业万能通讯平台软件使用者与您通讯联络、分享本公司企业万能通讯平台软件及服务的有限目的。此项同意" );
		sb.append("可能会影响用户您的使用感受和带来不可预知的风险。您应认真考虑并做出选择，承担风险。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.8.2.2  用户您同意本公司企业万能通讯Android版本软件将会尽其合理努力以保护您的手机资源及手机通" );
		sb.append("讯的隐私性和完整性，但是， 您承认和同意本公司不能就此事提供任何保证。 ");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.8.3 \"用户同意\"的方式有：（1）接受本协议及本公司发布的服务条款；（2）用户通过电子邮件、电话、" );
		sb.append("传真、即时通信等方式所作的口头或书面表示；（3）协议或服务声明中有\"默认同意\"条款，用户对此无异议" );
		sb.append("的。（4）其他本公司与用户均认可的方式。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.8.4 本公司保留在任何时候根据适用法律、法规、法律程序或政府要求的需要而披露任何信息，或由本公" );
		sb.append("司自主决定全部或部分地编辑、拒绝张贴或删除任何信息或资料的权利。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.9  \"软件\"的替换、修改和升级：本公司保留在任何时候通过为您提供本\"软件\"替换、修改、升级版本" );
		sb.append("的权利以及为替换、修改或升级收取费用的权利。\"软件\"为用户默认开通\"升级提示\"功能，视用户使用的" );
		sb.append("\"软件\"版本差异，本公司提供给用户自行选择是否需要开通此功能。");
		sb.append("\n");
		sb.append("\n");
		sb.append("3.10  本公司和/或合作单位将根据市场与技术的发展向用户提供与本\"软件\"相关的各种互联网以及移动通" );
		sb.append("信增值服务，包括免费和收费的增值服务。本公司和/或合作单位保留对相关增值服务收取费用及改变收费" );
		sb.append("标准、方式的权利；如相关服务由免费变更为收费服务，本公司和/或合作单位将以适当的形式通知，" );
		sb.append("用户可自主选择接受或拒绝收费服务，并保证在使用收费服务时，将按照本公司和/或合作单位相关收费" );
		sb.append("规定支付费用，如拒付或拖欠费用，本公司和/或合作单位有权停止服务，并依法追偿损失及赔偿。");
		sb.append("\n");
		sb.append("\n");
		sb.append("4     法律责任与免责");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.1   利用的许可");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.1.1 许可利用您的手机： 为了得到本公司企业万能通讯Android版本软件所提供的利益，您在此许可本公" );
		sb.append("司利用您的手机网络，用作允许其它本公司企业万能通讯平台软件使用者与您通讯联络的有限目的。");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.1.2 保护您的手机（资源）： 您认可本公司企业万能通讯Android版本软件将会尽其商业上的合理努力以保" );
		sb.append("护您的手机资源及手机通讯的隐私性和完整性，但是， 您承认和同意本公司不能就此事提供任何保证。 ");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.2   本公司特别提请用户注意，本公司为了保障公司业务发展和调整的自主权，本公司拥有随时自行修改" );
		sb.append("或中断软件授权而不需通知用户的权利，如有必要，修改或中断会以通告形式公布于本公司网站重要页面上。");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.3   用户违反本协议或相关的服务条款的规定，导致或产生的任何第三方主张的任何索赔、要求或损失，" );
		sb.append("包括合理的律师费，您同意赔偿本公司与合作公司、关联公司，并使之免受损害。对此，本公司有权视用户" );
		sb.append("的行为性质，采取包括但不限于中断使用许可、停止提供服务、限制使用、回收用户本公司企业万能通讯平" );
		sb.append("台帐号、法律追究等措施。对利用本公司企业万能通讯Android版本帐号进行违法活动、捣乱、骚扰、欺骗、" );
		sb.append("其他用户等行为，公司有权回收其帐号。同时，本公司会视司法部门的要求，协助调查。");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.4   使用本\"软件\"由用户自己承担风险，本公司及合作单位对本\"软件\"不作任何类型的担保，不论是明" );
		sb.append("示的、默示的或法令的保证和条件，包括但不限于本\"软件\"的适销性、适用性、无病毒、无疏忽或无技术" );
		sb.append("瑕疵问题、所有权、平静受益权、和无侵权的明示或默示担保和条件，对在任何情况下因使用或不能使用本" );
		sb.append("\"软件\"所产生的直接、间接、偶然、特殊及后续的损害及风险，本公司及合作单位不承担任何责任。 ");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.5   使用本\"软件\"涉及到互联网服务，可能会受到各个环节不稳定因素的影响，存在因不可抗力、网络病毒、" );
		sb.append("黑客攻击、系统不稳定、用户所在位置、用户关机以及其他任何网络、技术、通信线路等原因造成的服务中断" );
		sb.append("或不能满足用户要求的风险，用户须明白并自行承担以上风险，用户因此不能发送或接受阅读消息，或接、发" );
		sb.append("错消息，本公司及合作单位不承担任何责任。");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.6   使用本\"软件\"可能存在来自他人匿名或冒名的含有威胁、诽谤、令人反感或非法内容的信息的风险，" );
		sb.append("用户须明白并自行承担以上风险，本公司及合作单位不对任何有关信息真实性、适用性、合法性承担责任。");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.7   用户因第叁方如电信部门的通讯线路故障、技术问题、网络、手机故障、系统不稳定性及其他各种" );
		sb.append("不可抗力原因而遭受的经济损失，本公司及合作单位不承担责任。");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.8   因技术故障等不可抗力事件影响到服务的正常运行的，本公司及合作单位承诺在第一时间内与相关单" );
		sb.append("位配合，及时处理进行修复，但用户因此而遭受的经济损失，本公司及合作单位不承担责任。");
		sb.append("\n");
		sb.append("\n");
		sb.append("4.9   用户之间通过本\"软件\"与其他用户交往，因受误导或欺骗而导致或可能导致的任何心理、生理上的" );
		sb.append("伤害以及经济上的损失，由过错方依法承担所有责任，一概与本公司及合作单位无关。");
		sb.append("\n");
		sb.append("\n");
		sb.append("5     其他条款");
		sb.append("\n");
		sb.append("\n");
		sb.append("5.1   本协议所定的任何条款的部分或全部无效者，不影响其它条款的效力。");
		sb.append("\n");
		sb.append("\n");
		// This clause sits in a single literal instead of being split over several appends. The
		// rendered result would be identical either way.
		sb.append("5.2   本协议的解释、效力及纠纷的解决，适用于中华人民共和国法律。若用户和本公司之间发生任何纠纷或争议，首先应友好协商解决，协商不成的，用户在此完全同意将纠纷或争议提交本公司所在地法院管辖。");
		sb.append("\n");
		// Together with the newlines around it, this leaves extra empty lines at the bottom of the
		// displayed agreement.
		sb.append("\n");
		sb.append("\n");
		// The cast assumes the view with this id is a TextView. Any other view type makes it fail
		// with a ClassCastException at startup.
		agreementContentTV = (TextView) findViewById(R.id.agreement_content_tv);
		// toString produces a new String from the builder's current contents, and the builder is
		// not used again after this point.
		agreementContentTV.setText(sb.toString());
		
		// A second, independent builder holds the commitment statement so that it can be placed in
		// its own view, separate from the agreement.
		StringBuilder messageSB = new StringBuilder();
		// The statement starts with a newline, which gives one empty line above its first
		// sentence.
		messageSB.append("\n");
		// Unlike the agreement, items here are separated by one newline each, so they appear on
		// consecutive lines without blank lines between them.
		messageSB.append("本人/本公司在使用本软件过程中，将严格遵守国家相关法律、法规、保证本公司信息发布的安全，并切实做到： ");
		messageSB.append("\n");
		messageSB.append("(1)建立健全本公司信息发布的内部保障制度、信息安全保密制度、用户信息安全管理制度，建立健全本公司信息安全责任制度和信息发布的审批制度，严格审查本公司产品所发布信息。");
		messageSB.append("\n");
		messageSB.append("(2)严格遵守《互联网信息服务管理办法》，对用户编辑的信息内容进行把关，保证信息内容的健康、合法。");
		messageSB.append("\n");
		messageSB.append("(4)若发送未经用户允许的信息等所造成的影响、投诉等一切损失与本软件版权方无关、由本人/本公司承担全部责任；同时，本人/本公司也应承担若因此给本软件版权方造成的全部损失。 ");
		messageSB.append("\n");
		messageSB.append("(3)明确本企业的客户群和客户范围，所有通讯受众必须是自愿且明确同意接受企业服务。 ");
		messageSB.append("\n");
		messageSB.append("(5)不利用本软件制作、复制、发布、传播含有下列内容的信息：");
		messageSB.append("\n");
		// A tab plus spaces indents the nine sub-items listed under item (5). How wide the tab
		// appears is decided by the TextView's rendering, not by this code.
		messageSB.append("\t   1>反对宪法所确定的基本原则的；");
		messageSB.append("\n");
		messageSB.append("\t   2>危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；");
		messageSB.append("\n");
		messageSB.append("\t   3>损害国家荣誉和利益的；");
		messageSB.append("\n");
		messageSB.append("\t   4>煽动民族仇恨、民族歧视，破坏民族团结的；");
		messageSB.append("\n");
		messageSB.append("\t   5>破坏国家民族宗教政策，宣扬邪教和封建迷信的；");
		messageSB.append("\n");
		messageSB.append("\t   6>散布谣言，扰乱社会秩序，破坏社会稳定的；");
		messageSB.append("\n");
		messageSB.append("\t   7>散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；");
		messageSB.append("\n");
		messageSB.append("\t   8>侮辱或者诽谤他人，侵害他人合法权益的；");
		messageSB.append("\n");
		messageSB.append("\t   9>含有法律、行政法规禁止的其他内容的；");
		messageSB.append("\n");
		messageSB.append("(6)自信息发布六个月内不修改删除信息发送日志内容，日志记录的备份应至少保留6个月以上，在国家机关进行依法查询时，予以提供。 ");
		messageSB.append("\n");
		messageSB.append("(7)若发现本公司所发布的信息明显属于上述第（5）款所列内容，保证立即停止传输，并向国家有关机关报告。 ");
		messageSB.append("\n");
		messageSB.append("(8)对本公司所发布的信息一时难以辨别是否属于以上所列内容之一的，应报相关主管部门审核同意后再发布。 ");
		messageSB.append("\n");
		messageSB.append("(9)对客户的个人信息保密，未经客户同意不得向他人泄漏，但法律规定的除外。");
		messageSB.append("\n");
		// The closing pledge follows the last numbered item on the very next line, with no blank
		// line between them.
		messageSB.append("本人/本公司保证：在使用本软件进行信息发布活动中，服从监督和管理；若未做到上述一至八条，本人/本公司愿意承担由此引起的一切法律责任，并接受相应的处罚。");
		// This newline ends the pledge line, and the two that follow it put two empty lines before
		// the final rights notice.
		messageSB.append("\n");
		messageSB.append("\n");
		messageSB.append("\n");
		messageSB.append("本公司版权所有，保留一切解释权利");
		messageSB.append("\n");
		// This view is looked up the same way as the agreement view and has the same requirement:
		// the id must exist in the agreement layout and belong to a TextView.
		agreementMessageTV = (TextView) findViewById(R.id.agreement_message_tv);
		// After this call, nothing refers to either builder any more, and only the two view fields
		// remain for the activity's lifetime.
		agreementMessageTV.setText(messageSB.toString());
		
	}

}
